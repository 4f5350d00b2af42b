/*
 * Hosts a payment page in a WebView and reports the outcome as the activity result. The page is
 * loaded from the "url" extra with JavaScript enabled. Pressing back destroys the WebView and
 * finishes with RESULT_CANCELED. When any page starts loading at an https URL on host
 * payments.example, the activity finishes with RESULT_OK. A loading overlay is shown when each
 * page starts and hidden when it finishes.
 */
package co.lorlevan.skiplino.Activities.Payments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.lorlevan.skiplino.Activities.BaseActivity;
import co.lorlevan.skiplino.CodeHelper.Toolbar;
import co.lorlevan.skiplino.R;

public class PaymentPageActivity extends BaseActivity {
public WebView mWebView;
    public boolean loadingFinished = true;
    public String PaymentUrl;
    public LinearLayout loadingLayout;
    @Override
    public void onBackPressed() {
        // The WebView is destroyed before finishing, and the null check covers a back press that
        // happens before it exists.
        if (mWebView!=null)
            mWebView.destroy();
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_page);
        Bundle extras= getIntent().getExtras();
      // Without extras, a toast is shown and the result is set to cancelled through onBackPressed.
      if(extras!=null){
          PaymentUrl = extras.getString("url");
      }
        else {
          Toast.makeText(PaymentPageActivity.this, "Invalid Payment Page", Toast.LENGTH_LONG).show();
          onBackPressed();
      }
        toolbar = new Toolbar(this.findViewById(android.R.id.content), this);
        toolbar.setEmptyToolbar(getResources().getString(R.string.PaymentPage));

         loadingLayout=findViewById(R.id.loadingLayout);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(PaymentUrl);


        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if(!loadingFinished){

                }
                loadingFinished = false;
                mWebView.loadUrl(request.getUrl().toString());
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingLayout.setVisibility(View.VISIBLE);
                loadingFinished = false;
                // The check runs when the page starts loading, so the activity closes before the
                // result page's content loads.
                if (isPaymentResultUrl(url)){
                    Intent intent = new Intent();
                    PaymentPageActivity.this.setResult(RESULT_OK, intent);
                    //Finish Activity and pass the result to parent activity
                    finish();
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //hide loading image
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    private static boolean isPaymentResultUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "payments.example".equalsIgnoreCase(uri.getHost());
    }
}
