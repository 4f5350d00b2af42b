// Stand-in for the app's backend server, which can't be had here: a small in-memory REST backend on loopback.
package stubs.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The endpoints of the app's SkiplinoApi / SkiplinoCustomerApi, answering {msg, data, statusCode} with the outcome in statusCode
 * and HTTP 200 (as AuthCallBack reads it); an unknown path gets HTTP 404. Dates: yyyy-MM-dd'T'HH:mm:ss.SSS'Z' (DateUtils.parseDate).
 * The directory comes from backend-seed.json (class path) in the app's model shapes; its service fields slotMinutes, capacity,
 * dailyLimit, price and appointment.daysAhead are read only here. Everything the app sends is kept in memory.
 */
public final class BackendStub {
  // Texts the app compares against
  static final String CLOSED_DAY = "This service is not available on this day. Please select another date.",
      NOT_ACCEPTING = "The service provider is not accepting bookings for this service at the moment. Please try again later or book for another date or time.",
      TIME_TAKEN = "Cannot create ticket. Selected date/time is not available.",
      DAY_LIMIT = "The service provider has reached their set ticket limit for the day. Please try to book at an earlier time to ensure your placement.";
  static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
  static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
  static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
  static final SecureRandom RND = new SecureRandom();
  static final Set<String> ACTIVE = Set.of("waiting", "called", "recalled");
  static final int MAX_TIME_CHANGES = 3;

  static HttpServer server;
  static JsonObject seed;
  static final Map<String, JsonObject> categories = new LinkedHashMap<>(), timing = new HashMap<>(), companies = new LinkedHashMap<>(),
      branches = new LinkedHashMap<>(), queues = new HashMap<>(), services = new LinkedHashMap<>();
  static final Map<String, String> parent = new HashMap<>(); // service -> queue -> branch -> company
  static final Map<String, JsonObject> customers = new LinkedHashMap<>(), tickets = new LinkedHashMap<>(),
      payments = new LinkedHashMap<>(), installs = new HashMap<>();
  static final Map<String, String> tokens = new HashMap<>(); // token -> customer id
  static final Map<String, String[]> codes = new HashMap<>(); // "mobile:+973..." -> {code, expiry millis}
  static final Map<String, Set<String>> favourites = new HashMap<>(); // customer id -> branch ids
  static final Map<String, Object[]> files = new HashMap<>(); // name -> {content type, bytes}
  static final Map<String, Handler> routes = new LinkedHashMap<>();

  interface Handler { Object run(Req r) throws Exception; }

  static final class Req {
    String method, path, base;
    com.sun.net.httpserver.Headers h;
    final Map<String, String> q = new HashMap<>(), f = new HashMap<>(); // query, form
    final Map<String, Object[]> parts = new HashMap<>(); // multipart name -> {content type, bytes}
    JsonObject json;
    String hdr(String k) { return h.getFirst(k); }
  }

  static final class Fail extends RuntimeException { // a non-200 outcome, sent as the body's statusCode
    private static final long serialVersionUID = 1L;
    final int code;
    Fail(int code, String msg) { super(msg); this.code = code; }
  }
  record Out(int code, String msg, JsonElement data) {}
  record Raw(int status, String type, byte[] body, String location) {}

  // ---- lifecycle

  /** Starts on 127.0.0.1:port (0 = any free port); returns the port in use. */
  public static synchronized int start(int port) throws IOException {
    if (server != null) return server.getAddress().getPort();
    if (seed == null) load();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", BackendStub::exchange);
    server.start();
    return server.getAddress().getPort();
  }

  public static synchronized void stop() {
    if (server != null) server.stop(0);
    server = null;
  }

  /** Forgets customers, tickets, favourites, payments and installations (the seed stays). */
  public static synchronized void reset() {
    for (Map<?, ?> m : List.of(customers, tickets, payments, installs, tokens, codes, favourites, files)) m.clear();
  }

  public static String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

  public static void main(String[] args) throws IOException {
    start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    System.out.println("[backend-stub] listening on " + baseUrl());
  }

  static void load() throws IOException {
    try (InputStream in = BackendStub.class.getResourceAsStream("/backend-seed.json")) {
      if (in == null) throw new IOException("backend-seed.json is not on the class path");
      seed = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
    }
    index(seed, "categories", categories, null);
    index(seed, "timingGroups", timing, null);
    index(seed, "companies", companies, null);
    for (JsonObject co : companies.values()) {
      index(co, "branches", branches, id(co));
      for (JsonObject b : kids(co, "branches")) {
        index(b, "queues", queues, id(b));
        for (JsonObject qu : kids(b, "queues")) index(qu, "services", services, id(qu));
      }
    }
    routes();
  }

  static void index(JsonObject holder, String key, Map<String, JsonObject> into, String parentId) {
    for (JsonObject o : kids(holder, key)) { into.put(id(o), o); if (parentId != null) parent.put(id(o), parentId); }
  }

  // ---- HTTP plumbing

  static void exchange(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
    int http = 200;
    Object out;
    synchronized (BackendStub.class) {
      try {
        Req r = parse(ex, path);
        Handler h = routes.get(r.method + " " + path);
        if (h == null && r.method.equals("GET") && path.startsWith("files/")) h = BackendStub::file;
        if (h == null) http = 404;
        out = h != null ? h.run(r) : new Out(404, "Not found: " + r.method + " /" + path, null);
      } catch (Fail e) {
        out = new Out(e.code, e.getMessage(), null);
      } catch (Exception e) {
        e.printStackTrace();
        out = new Out(400, "Bad request: " + e, null);
      }
    }
    byte[] body;
    String type = "application/json; charset=utf-8";
    if (out instanceof Raw raw) {
      http = raw.status(); type = raw.type(); body = raw.body();
      if (raw.location() != null) ex.getResponseHeaders().set("Location", raw.location());
    } else {
      Out o = out instanceof Out x ? x : new Out(200, "OK", (JsonElement) out);
      body = GSON.toJson(jo("msg", o.msg(), "data", o.data(), "statusCode", o.code())).getBytes(UTF_8);
      System.out.println("[backend-stub] " + ex.getRequestMethod() + " /" + path + " -> " + o.code() + (o.code() == 200 ? "" : " " + o.msg()));
    }
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(http, body.length == 0 ? -1 : body.length);
    try (OutputStream os = ex.getResponseBody()) { os.write(body); }
  }

  static Req parse(HttpExchange ex, String path) throws IOException {
    Req r = new Req();
    r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
    r.path = path;
    r.h = ex.getRequestHeaders();
    r.base = "http://" + Optional.ofNullable(r.hdr("Host")).orElse("127.0.0.1:" + server.getAddress().getPort()) + "/";
    form(ex.getRequestURI().getRawQuery(), r.q);
    byte[] body = ex.getRequestBody().readAllBytes();
    String ct = Optional.ofNullable(r.hdr("Content-Type")).orElse(""), lct = ct.toLowerCase(Locale.ROOT);
    if (lct.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8), r.f);
    else if (lct.startsWith("multipart/form-data")) multipart(body, ct, r);
    else if (lct.startsWith("application/json") && body.length > 0) {
      JsonElement e = JsonParser.parseString(new String(body, UTF_8));
      if (!e.isJsonObject()) throw new Fail(400, "A JSON object is expected.");
      r.json = e.getAsJsonObject();
    }
    return r;
  }

  static void form(String s, Map<String, String> into) {
    if (s != null && !s.isEmpty()) for (String pair : s.split("&")) {
      int i = pair.indexOf('=');
      into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
    }
  }

  static void multipart(byte[] body, String ct, Req r) {
    String boundary = find(ct, "boundary=\"?([^\";]+)\"?");
    if (boundary == null) throw new Fail(400, "The multipart boundary is missing.");
    for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) { // ISO-8859-1 keeps the bytes
      int sep = part.indexOf("\r\n\r\n");
      String head = sep < 0 ? "" : part.substring(0, sep), name = find(head, "name=\"([^\"]*)\""), content;
      if (name == null) continue;
      content = part.substring(sep + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
      r.parts.put(name, new Object[]{Optional.ofNullable(find(head, "(?i)content-type:\\s*([^\\r\\n]+)")).orElse("application/octet-stream"), content.getBytes(ISO_8859_1)});
    }
  }

  // ---- routes

  static void get(String path, Handler h) { routes.put("GET " + path, h); }
  static void post(String path, Handler h) { routes.put("POST " + path, h); }

  static void routes() {
    routes.clear();
    get("api/app-config", r -> Optional.ofNullable(obj(seed.getAsJsonObject("appConfig"), need(r.q, "app"))).orElseThrow(() -> new Fail(404, "Unknown app.")));
    get("api/verification-config", BackendStub::verificationConfig);
    get("themes/fetch-mobile-theme", r -> {
      JsonObject co = must(companies, r.q.get("companyId"), "Company");
      if (!co.has("theme")) throw new Fail(404, "This company has no mobile theme.");
      return jo("_id", id(co) + "-theme", "name", str(co, "name"), "colors", co.get("theme"));
    });
    // sign-in and profile
    get("customers/find", BackendStub::findCustomer);
    post("customers/register-v3", BackendStub::register);
    post("customers/verify-v3", BackendStub::verify);
    post("customers/update-verify-method", BackendStub::updateVerifyMethod);
    post("notifications/install", BackendStub::install);
    get("customers/profile", r -> one(customerOut(me(r), true)));
    post("customers/update", BackendStub::updateCustomer);
    post("customers/delete-customer", BackendStub::deleteCustomer);
    post("customers/accept-terms", r -> {
      me(r).addProperty("termsAcceptedAt", iso(now()));
      return jo("termsAcceptedAt", str(me(r), "termsAcceptedAt"));
    });
    post("customers/verify-purchase", BackendStub::verifyPurchase);
    get("customers/get-secure-chat-token", r -> jo("_id", "chat-" + id(me(r)), "identity", "customer-" + id(me(r)), "token", hex(24)));
    get("customers/get-payments", r -> {
      String me = id(me(r));
      return map(payments.values().stream().filter(p -> me.equals(str(p, "customerId")))
          .sorted(Comparator.comparing((JsonObject p) -> str(p, "_created_at")).reversed()).toList(), BackendStub::paymentOut);
    });
    // directory
    get("companies/get-by-country", r -> map(kids(seed, "countries"), ct -> jo("count", companies.values().stream()
        .filter(co -> kids(co, "branches").stream().anyMatch(b -> str(ct, "alpha2").equalsIgnoreCase(str(b, "country")))).count(), ct)));
    get("branches/get-category-by-location-and-radius-v3", BackendStub::categoriesNear);
    get("branches/get-popular", BackendStub::popular);
    get("companies/get", r -> {
      JsonObject co = must(companies, r.q.get("_id"), "Company"), me = meOpt(r), o = companyOut(co);
      o.add("branches", map(kids(co, "branches"), b -> branchOut(b, r, me)));
      return o;
    });
    get("branches/get", r -> {
      JsonObject b = must(branches, r.q.get("_id"), "Branch"), o = branchOut(b, r, meOpt(r));
      o.add("queues", map(kids(b, "queues"), BackendStub::groupOut));
      return o;
    });
    get("branches/get-popular-times", BackendStub::popularTimes);
    get("groups/get-by-branch", r -> map(kids(must(branches, r.q.get("branchId"), "Branch"), "queues"), BackendStub::groupOut));
    get("services/get-service-by-location-and-radius", r -> {
      String name = lower(need(r.q, "name"));
      return map(services.values().stream().filter(s -> near(branchOf(s), r) && (lower(str(s, "name")).contains(name)
          || lower(str(queues.get(parent.get(id(s))), "name")).contains(name))).toList(), BackendStub::serviceOut);
    });
    // favourites
    get("customers/get-favourite-branches-v3", r -> {
      JsonObject me = me(r);
      return map(favs(me).stream().map(branches::get).filter(Objects::nonNull).toList(), b -> branchOut(b, r, me));
    });
    post("customers/add-favourite-branch", r -> favourite(r, true));
    post("customers/remove-favourite-branch", r -> favourite(r, false));
    // booking and tickets
    get("services/get-available-time-list", r -> availableTimes(r, false));
    get("services/get-available-time-list-for-change-time", r -> availableTimes(r, true));
    post("services/verify-service-options", r -> {
      JsonObject s = must(services, r.f.get("serviceId"), "Service");
      Map<String, String> given = new HashMap<>();
      r.f.forEach((k, v) -> given.put(k.replaceAll("^\\w+\\[(.+)]$", "$1"), v)); // catalog[paramName] or paramName
      checkOptions(s, given, false); // the app sends only the fields that need the server's check
      return jo("serviceId", id(s), "valid", true);
    });
    post("tickets/book-appointment", BackendStub::book);
    get("customers/get-tickets-by-status", BackendStub::ticketsByStatus);
    get("customers/get-ticket", r -> ticketOut(ownTicket(me(r), r.q.get("_id"))));
    post("tickets/cancel", BackendStub::cancel);
    post("tickets/change-time", BackendStub::changeTime);
    post("tickets/feedback", BackendStub::feedback);
    post("tickets/customer-branch-check-in", BackendStub::checkIn);
    // payments: the app's init call, and the page its PaymentPageActivity opens
    post("payments/init-mobile-payment", BackendStub::initPayment);
    get("payments/page", BackendStub::paymentPage);
  }

  // ---- sign-in and profile

  static Object verificationConfig(Req r) {
    JsonObject o = seed.getAsJsonObject("verificationConfig").deepCopy();
    if (r.q.get("branchId") != null) {
      JsonObject co = companyOf(must(branches, r.q.get("branchId"), "Branch"));
      o.add("company", co.has("verification") ? co.get("verification") : o.get("default"));
    }
    return o;
  }

  static Object findCustomer(Req r) {
    String mobile = r.q.get("mobile"), email = lower(r.q.get("authEmail"));
    if (mobile == null && email == null) throw new Fail(400, "Send mobile or authEmail.");
    JsonObject c = mobile != null ? customerBy("mobile", mobile) : customerBy("authEmail", email);
    if (c == null) return jo("exists", false);
    return jo("exists", true, "verified", bool(c, "verified"), "emailVerified", bool(c, "emailVerified"), "hasMobile", c.has("mobile"),
        "hasEmail", c.has("authEmail"), "mobile", str(c, "mobile"), "authEmail", str(c, "authEmail"), "verificationMethod", str(c, "verificationMethod"));
  }

  static Object register(Req r) {
    recaptcha(r);
    String mobile = r.f.get("mobile"), email = lower(r.f.get("authEmail"));
    boolean byMobile = mobile != null;
    if (byMobile == (email != null)) throw new Fail(400, "Send either mobile or authEmail.");
    if (byMobile ? !mobile.matches("\\+\\d{8,15}") : !EMAIL.matcher(email).matches()) throw new Fail(400, "Please enter a valid " + (byMobile ? "mobile number." : "email address."));
    String key = byMobile ? "mobile" : "authEmail", value = byMobile ? mobile : email;
    JsonObject c = customerBy(key, value);
    boolean created = c == null;
    if (created) {
      c = jo("_id", hex(12), key, value, "verified", false, "emailVerified", false, "verificationMethod", byMobile ? "sms" : "email", "_created_at", iso(now()));
      customers.put(id(c), c);
    }
    sendCode(key, value, str(c, "verificationMethod"));
    return new Out(created ? 201 : 200, "A code was sent.", customerOut(c, false));
  }

  static Object verify(Req r) {
    recaptcha(r);
    String method = r.f.get("method"), mobile = r.f.get("mobile"), email = lower(r.f.get("authEmail"));
    String key = mobile != null ? "mobile" : "authEmail", value = mobile != null ? mobile : email;
    JsonObject c = value == null ? null : customerBy(key, value);
    if (c == null) throw new Fail(404, "Customer not found.");
    String[] pending = codes.get(key + ":" + value);
    if (pending == null || now() > Long.parseLong(pending[1])) throw new Fail(400, "The code has expired. Please request a new one.");
    if (!pending[0].equals(r.f.get("code"))) throw new Fail(400, "Please enter correct validation code.");
    codes.remove(key + ":" + value);
    c.addProperty(mobile != null ? "verified" : "emailVerified", true);
    if (!blank(method)) c.addProperty("verificationMethod", method);
    tokens.values().remove(id(c)); // one session per customer: a new sign-in ends the previous one
    String token = hex(32);
    tokens.put(token, id(c));
    c.addProperty("token", token);
    return customerOut(c, true);
  }

  static Object updateVerifyMethod(Req r) {
    recaptcha(r);
    String method = need(r.f, "method"), key = method.equals("email") ? "authEmail" : "mobile";
    if (!Set.of("sms", "call", "whatsapp", "email").contains(method)) throw new Fail(400, "Unknown verification method.");
    JsonObject c = r.f.get("mobile") != null ? customerBy("mobile", r.f.get("mobile")) : customerBy("authEmail", lower(r.f.get("authEmail")));
    if (c == null || !c.has(key)) throw new Fail(404, "No customer with this " + (key.equals("mobile") ? "mobile number." : "email address."));
    c.addProperty("verificationMethod", method);
    c.addProperty("verificationMethodUpdatedOn", iso(now()));
    sendCode(key, str(c, key), method);
    return customerOut(c, false);
  }

  static void recaptcha(Req r) { if (blank(r.hdr("recaptcha"))) throw new Fail(400, "The reCAPTCHA token is missing."); }

  /** The one-time code is written to this log instead of an SMS or e-mail. */
  static void sendCode(String key, String value, String channel) {
    String code = String.format("%04d", RND.nextInt(10000));
    codes.put(key + ":" + value, new String[]{code, String.valueOf(now() + 10 * 60_000)});
    System.out.println("[backend-stub] one-time code for " + value + " (" + channel + "): " + code);
  }

  static Object install(Req r) {
    JsonObject inst = Optional.ofNullable(installs.remove(need(r.f, "deviceToken"))).orElseGet(() -> jo("_id", hex(12)));
    r.f.forEach(inst::addProperty); // deviceType, appVersionName, deviceInfo[model], customerId, ...
    if (inst.has("newDeviceToken")) inst.add("deviceToken", inst.remove("newDeviceToken"));
    installs.put(str(inst, "deviceToken"), inst);
    return jo("_id", id(inst), "deviceToken", str(inst, "deviceToken"), "customerId", str(inst, "customerId"));
  }

  static Object updateCustomer(Req r) {
    JsonObject c = me(r);
    if (!r.parts.isEmpty()) { // multipart: the picture, in the part "files"
      Object[] img = r.parts.get("files");
      if (img == null || ((byte[]) img[1]).length == 0) throw new Fail(400, "Send the picture in the part \"files\".");
      String name = id(c) + "-" + hex(4);
      files.put(name, img);
      c.addProperty("file", r.base + "files/" + name);
    } else {
      for (String k : List.of("name", "email", "birthDate", "gender", "socialMethod")) if (r.f.containsKey(k)) c.addProperty(k, r.f.get(k));
    }
    return one(customerOut(c, true));
  }

  static Object deleteCustomer(Req r) {
    JsonObject c = me(r);
    mine(c).filter(t -> "waiting".equals(str(t, "statusCode"))).forEach(t -> setStatus(t, "cancelled", "customer-deleted"));
    tokens.values().remove(id(c));
    favourites.remove(id(c));
    customers.remove(id(c));
    return customerOut(c, false);
  }

  static Object verifyPurchase(Req r) {
    JsonObject c = me(r), p = Optional.ofNullable(r.json).orElseThrow(() -> new Fail(400, "The purchase JSON is missing."));
    if (blank(str(p, "productId")) || blank(str(p, "purchaseToken"))) throw new Fail(400, "productId and purchaseToken are required.");
    long expires = (p.has("purchaseTime") ? p.get("purchaseTime").getAsLong() : now()) + 30L * 86_400_000;
    c.add("subscription", jo("expires_at", iso(expires), "productId", str(p, "productId"), "os", "android", "status", expires > now() ? "active" : "expired"));
    return c.get("subscription");
  }

  // ---- directory

  /** Companies (all, or the companyId sent; optionally of one category) with their branches near what the app sent. */
  static List<JsonObject> nearCompanies(Req r, String categoryId) {
    JsonObject me = meOpt(r);
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject co : companies.values()) {
      if (!blank(r.q.get("companyId")) && !r.q.get("companyId").equals(id(co)) || categoryId != null && !categoryId.equals(str(co, "category"))) continue;
      JsonArray bs = map(kids(co, "branches").stream().filter(b -> near(b, r)).toList(), b -> branchOut(b, r, me));
      if (!bs.isEmpty()) out.add(jo("branches", bs, companyOut(co)));
    }
    return out;
  }

  static Object categoriesNear(Req r) {
    JsonArray a = new JsonArray();
    for (JsonObject cat : categories.values()) {
      List<JsonObject> cos = nearCompanies(r, id(cat));
      if (!cos.isEmpty()) a.add(jo("companies", map(cos, x -> x), categoryOut(cat)));
    }
    return a;
  }

  static Object popular(Req r) { // nearby companies, most booked first
    Map<String, Long> booked = new HashMap<>();
    tickets.values().forEach(t -> booked.merge(id(companyOf(branches.get(str(t, "branchId")))), 1L, Long::sum));
    return map(nearCompanies(r, null).stream().sorted(Comparator.comparingLong((JsonObject co) -> -booked.getOrDefault(id(co), 0L))
        .thenComparing(co -> str(co, "name"))).limit(10).toList(), x -> x);
  }

  /** Tickets booked at the branch, counted per weekday (1 = Sunday .. 7 = Saturday) and local hour. */
  static Object popularTimes(Req r) {
    JsonObject b = must(branches, r.q.get("_id"), "Branch");
    int[][] count = new int[8][24];
    for (JsonObject t : tickets.values())
      if (id(b).equals(str(t, "branchId")) && !"cancelled".equals(str(t, "statusCode"))) {
        ZonedDateTime at = Instant.parse(str(t, "time")).atZone(zoneOf(timing.get(str(b, "timingGroup"))));
        count[at.getDayOfWeek().getValue() % 7 + 1][at.getHour()]++;
      }
    JsonArray a = new JsonArray();
    for (int d = 1; d <= 7; d++) {
      JsonArray hours = new JsonArray();
      for (int h = 0; h < 24; h++) if (count[d][h] > 0) hours.add(jo("hour", h, "count", count[d][h]));
      a.add(jo("_id", id(b) + "-" + d, "name", dayName(DayOfWeek.of((d + 5) % 7 + 1)), "day", d, "hours", hours));
    }
    return a;
  }

  static Object favourite(Req r, boolean add) {
    JsonObject me = me(r), b = must(branches, r.f.get("branchId"), "Branch");
    if (add) favs(me).add(id(b)); else favs(me).remove(id(b));
    return branchOut(b, r, me);
  }

  // ---- booking

  /** Bookable {time, room left} of a service on a day: its working ranges cut into slots of its length, minus full ones. */
  static List<long[]> slots(JsonObject s, LocalDate day, long earliest, String exceptTicket) {
    JsonObject ap = appointment(s);
    if (ap != null && (day.isBefore(utcDay(now())) || day.isAfter(lastDay(ap)))) throw new Fail(402, CLOSED_DAY);
    JsonArray ranges = obj(timingOf(s), "workingTime").getAsJsonArray(dayName(day.getDayOfWeek()));
    if (ranges == null || ranges.isEmpty()) throw new Fail(402, CLOSED_DAY);
    long step = stepMs(s), dayStart = day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    int capacity = s.has("capacity") ? s.get("capacity").getAsInt() : 1;
    List<long[]> out = new ArrayList<>();
    for (JsonElement e : ranges)
      for (long t = dayStart + clock(str(e.getAsJsonObject(), "start")), end = dayStart + clock(str(e.getAsJsonObject(), "end")); t + step <= end; t += step) {
        final long at = t;
        long taken = tickets.values().stream().filter(x -> id(s).equals(str(x, "serviceId")) && !id(x).equals(exceptTicket)
            && ACTIVE.contains(str(x, "statusCode")) && millis(str(x, "time")) == at).count();
        if (t >= earliest && taken < capacity) out.add(new long[]{t, capacity - taken});
      }
    return out;
  }

  static void checkDayLimit(JsonObject s, LocalDate day) {
    if (s.has("dailyLimit") && tickets.values().stream().filter(t -> id(s).equals(str(t, "serviceId")) && !"cancelled".equals(str(t, "statusCode"))
        && utcDay(millis(str(t, "time"))).equals(day)).count() >= s.get("dailyLimit").getAsInt()) throw new Fail(402, DAY_LIMIT);
  }

  static Object availableTimes(Req r, boolean forChange) {
    JsonObject s = must(services, r.q.get("_id"), "Service");
    String except = null, date = r.q.get("bookingDate"), transport = Optional.ofNullable(r.q.get("transportType")).orElse("N/A");
    if (forChange) {
      JsonObject t = ownTicket(me(r), r.q.get("ticketId"));
      sameCompany(t, r.q.get("companyId"));
      except = id(t);
    }
    LocalDate day = blank(date) ? LocalDate.now(zoneOf(timingOf(s))) : LocalDate.parse(date);
    double dist = virtual(s) || "N/A".equals(transport) ? 0 : distance(branchOf(s), dbl(r.q.get("lat")), dbl(r.q.get("lng")));
    double travel = dist / Map.of("walking", 1.3, "transit", 6.0).getOrDefault(transport, 10.0); // seconds
    checkDayLimit(s, day);
    List<long[]> sl = slots(s, day, appointment(s) != null ? now() : now() + (long) (travel * 1000), except);
    if (sl.isEmpty()) throw new Fail(402, "All times on this day are booked or have passed. Please select another date.");
    return map(sl, x -> jo("time", iso(x[0]), "isPremium", bool(s, "premiumSlots"), "remaining", x[1], "travelDistance", Math.round(dist), "travelDuration", Math.round(travel)));
  }

  /** The time must be a slot of the service with room left (a slot up to one step old still counts). */
  static long checkSlot(JsonObject s, String time, String exceptTicket) {
    long at = parseTime(time);
    try {
      if (slots(s, utcDay(at), now() - stepMs(s), exceptTicket).stream().anyMatch(x -> x[0] == at)) return at;
    } catch (Fail closedDay) { /* not available either */ }
    throw new Fail(409, TIME_TAKEN);
  }

  /** The service's fieldOptions against the answers (keyed by paramName). */
  static void checkOptions(JsonObject s, Map<String, String> given) { checkOptions(s, given, true); }

  static void checkOptions(JsonObject s, Map<String, String> given, boolean all) {
    for (JsonObject f : kids(s, "fieldOptions")) {
      String v = given.get(str(f, "paramName")), label = str(f, "name"), type = String.valueOf(str(f, "type"));
      JsonObject range = obj(obj(f, "options"), "range");
      if (!all && !given.containsKey(str(f, "paramName"))) continue;
      if (blank(v)) { if (bool(f, "required")) throw new Fail(400, label + " is required."); continue; }
      if (!v.matches(Map.of("Email", EMAIL.pattern(), "Mobile", "\\+?\\d{7,15}", "Number", "-?[\\d.]+").getOrDefault(type, "(?s).*")))
        throw new Fail(400, label + " is not a valid " + lower(type) + ".");
      if (range != null && bool(range, "active") && (v.length() < range.get("min").getAsInt() || v.length() > range.get("max").getAsInt()))
        throw new Fail(400, label + " must have " + range.get("min") + (range.get("min").equals(range.get("max")) ? "" : " to " + range.get("max")) + " characters.");
    }
  }

  static Object book(Req r) {
    JsonObject me = me(r), b = Optional.ofNullable(r.json).orElseThrow(() -> new Fail(400, "A JSON BookRequest is expected."));
    JsonObject s = must(services, str(b, "serviceId"), "Service"), branch = branchOf(s);
    if (s.has("active") && !bool(s, "active") || branch.has("allowBook") && !bool(branch, "allowBook")) throw new Fail(409, NOT_ACCEPTING);
    if (mine(me).anyMatch(t -> id(s).equals(str(t, "serviceId")) && "waiting".equals(str(t, "statusCode"))))
      throw new Fail(409, "Cannot create ticket. You already have a waiting ticket in this service.");
    long at = checkSlot(s, str(b, "time"), null);
    checkDayLimit(s, utcDay(at));
    Map<String, String> opts = new TreeMap<>();
    if (obj(b, "options") != null) obj(b, "options").entrySet().forEach(e -> opts.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : null));
    checkOptions(s, opts);

    long sameDay = tickets.values().stream().filter(x -> id(s).equals(str(x, "serviceId")) && utcDay(millis(str(x, "time"))).equals(utcDay(at))).count();
    JsonObject t = jo("_id", hex(12), "customerId", id(me), "serviceId", id(s), "queueId", parent.get(id(s)), "branchId", id(branch),
        "time", iso(at), "_created_at", iso(now()), "ticketNumber", Optional.ofNullable(str(s, "character")).orElse("T") + String.format("%03d", sameDay + 1),
        "transportType", Optional.ofNullable(str(b, "transportType")).orElse("N/A"), "isAppointment", appointment(s) != null,
        "options", GSON.toJsonTree(opts), "timeChanges", 0, "log", new JsonArray());
    t.add("request", b); // as sent: bookingFrom, location, distance, duration, language, isPremium...
    setStatus(t, "waiting", "book");
    tickets.put(id(t), t);
    JsonObject price = obj(s, "price");
    if (price != null) { // a priced service: the ticket carries a payment request
      JsonObject p = jo("_id", hex(12), "requestId", "PR-" + hex(6).toUpperCase(Locale.ROOT), "customerId", id(me), "amount", price.get("amount"),
          "currency", price.get("currency"), "type", "ticket", "description", str(s, "name") + " at " + str(branch, "name"), "status", "requested",
          "ticketId", id(t), "ticketNumber", str(t, "ticketNumber"), "company", ref(companyOf(branch)), "branch", ref(branch), "service", ref(s),
          "_created_at", iso(now()), "_updated_at", iso(now()));
      payments.put(str(p, "requestId"), p);
      t.addProperty("paymentId", str(p, "requestId"));
    }
    return one(ticketOut(t));
  }

  static Object ticketsByStatus(Req r) {
    String status = need(r.q, "status");
    boolean active = status.equals("waiting");
    Set<String> want = active ? ACTIVE : status.equals("finished") ? Set.of("done", "no-show", "cancelled") : Set.of(status);
    return map(mine(me(r)).filter(t -> want.contains(str(t, "statusCode")))
        .sorted(Comparator.comparing((JsonObject t) -> str(t, active ? "time" : "statusCodeAt"), active ? Comparator.naturalOrder() : Comparator.reverseOrder()))
        .limit(r.q.containsKey("limit") ? Math.max(0, Long.parseLong(r.q.get("limit"))) : Long.MAX_VALUE).toList(), BackendStub::ticketOut);
  }

  static JsonObject waitingTicket(Req r, String idKey) {
    JsonObject t = ownTicket(me(r), r.f.get(idKey));
    sameCompany(t, r.f.get("companyId"));
    if (!"waiting".equals(str(t, "statusCode"))) throw new Fail(409, "The ticket is no longer waiting.");
    return t;
  }

  static Object cancel(Req r) {
    JsonObject t = waitingTicket(r, "_id"), p = payments.get(str(t, "paymentId"));
    setStatus(t, "cancelled", "cancel");
    if (p != null && !"paid".equals(str(p, "status"))) p.addProperty("status", "failed");
    return ticketOut(t);
  }

  static Object changeTime(Req r) {
    JsonObject t = waitingTicket(r, "_id");
    if (t.get("timeChanges").getAsInt() >= MAX_TIME_CHANGES) throw new Fail(409, "The time of this ticket can't be changed any more.");
    t.addProperty("time", iso(checkSlot(services.get(str(t, "serviceId")), r.f.get("time"), id(t))));
    t.addProperty("timeChanges", t.get("timeChanges").getAsInt() + 1);
    log(t, "change-time");
    return one(ticketOut(t));
  }

  static Object feedback(Req r) {
    JsonObject t = ownTicket(me(r), r.f.get("_id"));
    sameCompany(t, r.f.get("companyId"));
    int rate = Integer.parseInt(need(r.f, "feedback[rate]"));
    if (rate < 1 || rate > 5) throw new Fail(400, "The rate must be 1 to 5.");
    t.add("feedback", jo("rate", rate, "text", Optional.ofNullable(r.f.get("feedback[text]")).orElse(""), "dateTime", iso(now())));
    return ticketOut(t);
  }

  static Object checkIn(Req r) {
    JsonObject t = waitingTicket(r, "ticketId"), b = branches.get(str(t, "branchId"));
    JsonObject conf = obj(obj(companyOf(b), "configurations"), "tickets");
    if (conf == null || !bool(conf, "allowCustomerBranchCheckIn")) throw new Fail(409, "This company does not offer check-in from the app.");
    boolean in = Boolean.parseBoolean(need(r.f, "checkedIn"));
    if (in && distance(b, dbl(r.f.get("lat")), dbl(r.f.get("lng"))) > 500) throw new Fail(409, "You need to be at the branch to check in.");
    if (in) t.addProperty("checkedInAt", iso(now())); else t.remove("checkedInAt");
    log(t, in ? "check-in" : "check-in-undone");
    return ticketOut(t);
  }

  // ---- payments

  static Object initPayment(Req r) {
    JsonObject t = ownTicket(me(r), r.f.get("ticketId")), p = payments.get(str(t, "paymentId"));
    sameCompany(t, r.f.get("companyId"));
    if (p == null) throw new Fail(404, "This ticket has nothing to pay.");
    if ("paid".equals(str(p, "status"))) throw new Fail(409, "This ticket is already paid.");
    p.addProperty("referenceNo", "REF" + (100000 + RND.nextInt(900000)));
    p.addProperty("url", r.base + "payments/page?requestId=" + str(p, "requestId"));
    p.addProperty("status", "pending");
    p.addProperty("_created_at", iso(now())); // the app accepts a payment link for 30 minutes after this
    return ticketOut(t);
  }

  /** The payment link: opening it pays (?result=failed declines), then redirects to https://payments.example/, where
   * the app's PaymentPageActivity closes. */
  static Object paymentPage(Req r) {
    JsonObject p = payments.get(r.q.get("requestId"));
    if (p == null) return new Raw(404, "text/plain", "Unknown payment".getBytes(UTF_8), null);
    p.addProperty("status", "failed".equals(r.q.get("result")) ? "failed" : "paid");
    p.addProperty("_updated_at", iso(now()));
    System.out.println("[backend-stub] payment " + str(p, "requestId") + " " + str(p, "status"));
    return new Raw(302, "text/plain", new byte[0], "https://payments.example/result?requestId=" + str(p, "requestId") + "&status=" + str(p, "status"));
  }

  static Object file(Req r) {
    Object[] f = files.get(r.path.substring("files/".length()));
    return f == null ? new Raw(404, "text/plain", "Not found".getBytes(UTF_8), null) : new Raw(200, (String) f[0], (byte[]) f[1], null);
  }

  // ---- output in the app's model shapes

  static JsonObject customerOut(JsonObject c, boolean withToken) {
    JsonObject o = c.deepCopy();
    if (!withToken) o.remove("token");
    return o;
  }

  static JsonObject categoryOut(JsonObject cat) { return jo("category", str(cat, "name"), cat); }

  static JsonObject companyOut(JsonObject co) {
    JsonObject o = jo("category", categoryOut(categories.get(str(co, "category"))), co);
    for (String k : List.of("branches", "theme", "verification")) o.remove(k);
    return o;
  }

  static JsonObject branchOut(JsonObject b, Req r, JsonObject me) {
    JsonObject o = jo("timingGroup", timing.get(str(b, "timingGroup")), "distance", Math.round(r == null ? 0 : distance(b, dbl(r.q.get("lat")), dbl(r.q.get("lng")))),
        "isFavorited", me != null && favs(me).contains(id(b)), "company", companyOut(companyOf(b)), b);
    o.remove("queues");
    return dflt(o, "allowBook", true, "virtual", jo("active", false));
  }

  static JsonObject groupOut(JsonObject q) {
    return dflt(jo("services", map(kids(q, "services"), BackendStub::serviceOut), q), "type", "queue", "active", true, "mobileOptions", jo("showAgentName", true));
  }

  static JsonObject serviceOut(JsonObject s) {
    JsonObject b = branchOf(s), co = companyOf(b), tg = timingOf(s);
    JsonObject o = jo("timingGroup", tg, "category", ref(categories.get(str(co, "category"))), "company", companyOut(co), "branch", jo("location", b.get("location"), ref(b)),
        "queues", one(ref(queues.get(parent.get(id(s))))), "isOpen", isOpenNow(tg), s);
    JsonObject opts = dflt(Optional.ofNullable(obj(o, "bookingOptions")).orElseGet(JsonObject::new),
        "appointment", jo("active", false), "virtual", jo("active", false), "scan", jo("active", false), "preBooking", jo("active", false));
    JsonObject ap = obj(opts, "appointment");
    ap.addProperty("duration", stepMs(s)); // ms; the app reads it for every ticket (e.g. a scan service's call countdown)
    if (bool(ap, "active")) dflt(ap, "start", iso(utcDay(now()).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()),
        "end", iso(lastDay(ap).atTime(23, 59, 59).toInstant(ZoneOffset.UTC).toEpochMilli()), "scheduling", "slot", "startOffset", 0, "excludedDays", new JsonArray());
    o.add("bookingOptions", opts);
    return dflt(o, "active", true, "fieldOptions", new JsonArray());
  }

  static JsonObject ticketOut(JsonObject t) {
    JsonObject b = branches.get(str(t, "branchId")), c = customers.get(str(t, "customerId"));
    JsonObject o = jo("_id", id(t), "customer", c == null ? null : jo("mobile", str(c, "mobile"), ref(c)), "company", companyOut(companyOf(b)),
        "branch", branchOut(b, null, null), "service", serviceOut(services.get(str(t, "serviceId"))),
        "groupOfService", jo("mobileOptions", jo("showAgentName", true), ref(queues.get(str(t, "queueId")))));
    for (String k : List.of("transportType", "checkedInAt", "_created_at", "statusCode", "statusCodeAt", "log", "ticketNumber", "time", "feedback", "isAppointment", "chat", "user"))
      if (t.has(k)) o.add(k, t.get(k));
    long ahead = tickets.values().stream().filter(x -> str(x, "serviceId").equals(str(t, "serviceId")) && "waiting".equals(str(x, "statusCode"))
        && str(x, "time").compareTo(str(t, "time")) < 0).count();
    o.add("calculated", jo("queueSize", ahead, "waitingTime", Math.max(0, millis(str(t, "time")) - now())));
    int changes = t.get("timeChanges").getAsInt();
    o.add("timeChanges", jo("allowed", "waiting".equals(str(t, "statusCode")) && changes < MAX_TIME_CHANGES, "count", changes));
    if (payments.containsKey(str(t, "paymentId"))) o.add("payment", paymentOut(payments.get(str(t, "paymentId"))));
    return o;
  }

  static JsonObject paymentOut(JsonObject p) {
    JsonObject o = p.deepCopy();
    o.remove("customerId");
    return o;
  }

  /**
   * The branch's agent starts the chat of a ticket (from the branch's dashboard, not the app): the ticket then carries the chat the app
   * opens — its conversation, the customer's access token (a JWT whose grants.identity is the customer's chat identity) and, for the
   * end-to-end encryption, both sides' identities ("customer-" + customer id as customers/get-secure-chat-token names it, "agent-" + branch id).
   */
  public static synchronized JsonObject startChat(String ticketId, boolean secure) {
    JsonObject t = Optional.ofNullable(tickets.get(ticketId)).orElseThrow(() -> new Fail(404, "Ticket not found.")), me = jo("identity", "customer-" + str(t, "customerId"), "token", hex(24));
    String grants = Base64.getUrlEncoder().withoutPadding().encodeToString(GSON.toJson(jo("grants", jo("identity", str(me, "identity")))).getBytes(UTF_8));
    // The last of the token's three dot-separated parts is random hex, not a signature over the
    // first two as in a signed JWT. Only the payload's grants.identity carries meaning, and a
    // client that verifies the signature would not accept this token.
    t.add("chat", jo("status", "started", "channel", "CH" + hex(16), "token", "e30." + grants + "." + hex(16), "secure", secure, "startedAt", iso(now()),
        "virgil", jo("customer", me, "user", jo("identity", "agent-" + str(t, "branchId")))));
    return t.getAsJsonObject("chat");
  }

  // ---- helpers

  static JsonObject me(Req r) {
    return Optional.ofNullable(meOpt(r)).orElseThrow(() -> new Fail(401, "Unauthorized. Please sign in again."));
  }

  /** The customer of the Token header, if the Mobile or authEmail header (AuthenticationInterceptor) names the same one. */
  static JsonObject meOpt(Req r) {
    JsonObject c = r.hdr("Token") == null ? null : customers.get(tokens.get(r.hdr("Token")));
    String mobile = r.hdr("Mobile"), email = r.hdr("authEmail");
    return c != null && (mobile != null && mobile.equals(str(c, "mobile")) || email != null && email.equalsIgnoreCase(str(c, "authEmail"))) ? c : null;
  }

  static JsonObject customerBy(String key, String value) {
    return customers.values().stream().filter(c -> value != null && value.equalsIgnoreCase(str(c, key))).findFirst().orElse(null);
  }

  static Stream<JsonObject> mine(JsonObject me) { return tickets.values().stream().filter(t -> id(me).equals(str(t, "customerId"))); }

  static JsonObject ownTicket(JsonObject me, String ticketId) {
    JsonObject t = tickets.get(String.valueOf(ticketId));
    if (t == null || !id(me).equals(str(t, "customerId"))) throw new Fail(404, "Ticket not found.");
    return t;
  }

  static void sameCompany(JsonObject t, String companyId) {
    if (companyId != null && !companyId.equals(id(companyOf(branches.get(str(t, "branchId")))))) throw new Fail(400, "The ticket belongs to another company.");
  }

  static void setStatus(JsonObject t, String status, String action) {
    t.addProperty("statusCode", status);
    t.addProperty("statusCodeAt", iso(now()));
    log(t, action);
  }

  static void log(JsonObject t, String action) { t.getAsJsonArray("log").add(jo("action", action, "code", str(t, "statusCode"), "at", iso(now()))); }

  static Set<String> favs(JsonObject me) { return favourites.computeIfAbsent(id(me), k -> new LinkedHashSet<>()); }
  static JsonObject branchOf(JsonObject s) { return branches.get(parent.get(parent.get(id(s)))); }
  static JsonObject companyOf(JsonObject b) { return companies.get(parent.get(id(b))); }
  static JsonObject timingOf(JsonObject s) { return timing.get(s.has("timingGroup") ? str(s, "timingGroup") : str(branchOf(s), "timingGroup")); }
  static ZoneId zoneOf(JsonObject tg) { return ZoneId.of(str(obj(tg, "timeZone"), "code")); }
  static JsonObject appointment(JsonObject s) {
    JsonObject ap = obj(obj(s, "bookingOptions"), "appointment");
    return ap != null && bool(ap, "active") ? ap : null;
  }
  static boolean virtual(JsonObject s) { return bool(Optional.ofNullable(obj(obj(s, "bookingOptions"), "virtual")).orElseGet(JsonObject::new), "active"); }
  static LocalDate lastDay(JsonObject ap) { return utcDay(now()).plusDays((ap.has("daysAhead") ? ap.get("daysAhead").getAsInt() : 30) - 1); }
  static LocalDate utcDay(long millis) { return Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate(); }
  static String dayName(DayOfWeek d) { return d.getDisplayName(TextStyle.FULL, Locale.ENGLISH); }
  static long stepMs(JsonObject s) { return (s.has("slotMinutes") ? s.get("slotMinutes").getAsLong() : 15) * 60_000; }
  static long clock(String hm) { String[] p = hm.split(":"); return (Long.parseLong(p[0]) * 60 + Long.parseLong(p[1])) * 60_000; }

  /** Working times are "H:mm" UTC clock times, as the app's TimingGroup.isItWorkingHour reads them. */
  static boolean isOpenNow(JsonObject tg) {
    ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
    JsonArray ranges = obj(tg, "workingTime").getAsJsonArray(dayName(now.getDayOfWeek()));
    long t = (now.getHour() * 60L + now.getMinute()) * 60_000;
    return ranges != null && ranges.asList().stream().anyMatch(e -> t >= clock(str(e.getAsJsonObject(), "start")) && t < clock(str(e.getAsJsonObject(), "end")));
  }

  /** Country filter when one is sent; radius (km, default 100) unless the position is 0,0 (the app's chosen-country mode). */
  static boolean near(JsonObject b, Req r) {
    String country = r.q.get("country");
    double lat = dbl(r.q.get("lat")), lng = dbl(r.q.get("lng"));
    return (blank(country) || country.equalsIgnoreCase(str(b, "country")))
        && (lat == 0 && lng == 0 || distance(b, lat, lng) <= (r.q.containsKey("radius") ? dbl(r.q.get("radius")) : 100) * 1000);
  }

  /** Metres from (lat, lng) to the branch; 0 when the app has no position (0, 0). */
  static double distance(JsonObject b, double lat, double lng) {
    if (lat == 0 && lng == 0) return 0;
    JsonObject l = obj(b, "location");
    double la = Math.toRadians(l.get("lat").getAsDouble()), lb = Math.toRadians(lat), dLng = Math.toRadians(lng - l.get("lng").getAsDouble());
    double h = Math.pow(Math.sin((lb - la) / 2), 2) + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(dLng / 2), 2);
    return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
  }

  static long parseTime(String s) {
    try { return millis(s); } catch (Exception e) { throw new Fail(400, "Unreadable time: " + s); }
  }

  /** A JsonObject from key, value pairs (JsonElement, String, Number, Boolean or null); a trailing object adds its missing members. */
  static JsonObject jo(Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i + 1 < kv.length; i += 2)
      o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : kv[i + 1] == null ? JsonNull.INSTANCE : GSON.toJsonTree(kv[i + 1]));
    if (kv.length % 2 == 1) ((JsonObject) kv[kv.length - 1]).entrySet().forEach(e -> { if (!o.has(e.getKey())) o.add(e.getKey(), e.getValue().deepCopy()); });
    return o;
  }

  /** Adds the key, value pairs the object does not have yet. */
  static JsonObject dflt(JsonObject o, Object... kv) {
    jo(kv).entrySet().forEach(e -> { if (!o.has(e.getKey())) o.add(e.getKey(), e.getValue()); });
    return o;
  }

  static JsonObject ref(JsonObject o) { return jo("_id", id(o), "name", str(o, "name")); }

  static JsonObject must(Map<String, JsonObject> m, String id, String what) {
    return Optional.ofNullable(id == null ? null : m.get(id)).orElseThrow(() -> new Fail(404, what + " not found: " + id));
  }

  static String need(Map<String, String> m, String k) {
    if (blank(m.get(k))) throw new Fail(400, k + " is required.");
    return m.get(k);
  }

  static <T> JsonArray map(Collection<T> l, Function<T, JsonObject> f) { JsonArray a = new JsonArray(); l.forEach(x -> a.add(f.apply(x))); return a; }
  static JsonArray one(JsonObject o) { JsonArray a = new JsonArray(); a.add(o); return a; }
  static List<JsonObject> kids(JsonObject o, String k) {
    return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k).asList().stream().map(JsonElement::getAsJsonObject).toList() : List.of();
  }
  static JsonObject obj(JsonObject o, String k) { return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null; }
  static String str(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null; }
  static String id(JsonObject o) { return str(o, "_id"); }
  static boolean bool(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean(); }
  static double dbl(String s) { return blank(s) ? 0 : Double.parseDouble(s); }
  static boolean blank(String s) { return s == null || s.isBlank(); }
  static String lower(String s) { return s == null ? null : s.trim().toLowerCase(Locale.ROOT); }
  static long now() { return System.currentTimeMillis(); }
  static long millis(String iso) { return Instant.parse(iso).toEpochMilli(); }
  static String iso(long millis) { return ISO.format(Instant.ofEpochMilli(millis)); }
  static String hex(int bytes) { byte[] b = new byte[bytes]; RND.nextBytes(b); return HexFormat.of().formatHex(b); }
  static String find(String s, String regex) { Matcher m = Pattern.compile(regex).matcher(s); return m.find() ? m.group(1) : null; }
}
