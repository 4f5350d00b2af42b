/*
 * Lists the two HTTP request methods, GET and POST.
 */
package co.lorlevan.skiplino.Models;

public enum RequestMethod {
    GET, POST
}
