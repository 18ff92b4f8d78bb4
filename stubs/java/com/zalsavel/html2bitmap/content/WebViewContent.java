// Stand-in for the html2bitmap library's page content (see Html2Bitmap): an HTML string.
package com.zalsavel.html2bitmap.content;

public class WebViewContent {

    private final String html;

    private WebViewContent(String html) {
        this.html = html;
    }

    public static WebViewContent html(String html) {
        return new WebViewContent(html);
    }

    public String getHtml() {
        return html;
    }
}
