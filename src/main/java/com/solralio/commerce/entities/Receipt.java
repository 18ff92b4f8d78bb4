package com.solralio.commerce.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.solralio.utilities.BaseParcel;

/**
 * The receipt class represents the receipt returned for a Payment Service
 * transaction.
 */
public class Receipt extends BaseParcel implements Parcelable {

    /**
     * Constant value indicating the receipt type is customer.
     */
    public static final int TYPE_CUSTOMER = 0;
    /**
     * Constant value indicating the receipt type is merchant.
     */
    public static final int TYPE_MERCHANT = 1;
    /**
     * The maximum value for the receipt type.
     */
    /* package */
    static final int TYPE_MAXIMUM = 1;
    private static final int SECTION_MINIMUM = 0;
    /**
     * Specifies the section before the greeting.
     */
    public static final int SECTION_BEFORE_GREETING = 0;
    /**
     * Specifies the section after the greeting.
     */
    public static final int SECTION_AFTER_GREETING = 1;
    /**
     * Specifies the section before the transaction.
     */
    public static final int SECTION_BEFORE_TRANSACTION = 2;
    /**
     * Specifies the section after the transaction.
     */
    public static final int SECTION_AFTER_TRANSACTION = 3;
    /**
     * Specifies the section before the custom footer.
     */
    public static final int SECTION_BEFORE_CUSTOM_FOOTER = 4;
    /**
     * Specifies the section after the custom footer.
     */
    public static final int SECTION_AFTER_CUSTOM_FOOTER = 5;
    private static final int SECTION_MAXIMUM = 5;
    /**
     * Specifies the delivery method is none.
     */
    public static final int DELIVERY_METHOD_NONE = 0;
    /**
     * Specifies the delivery method is print.
     */
    public static final int DELIVERY_METHOD_PRINT = 1;
    /**
     * Specifies the delivery method is email.
     */
    public static final int DELIVERY_METHOD_EMAIL = 2;
    /**
     * Specifies the delivery method is sms.
     */
    public static final int DELIVERY_METHOD_SMS = 3;
    private static final String HTML_BODY_FORMAT = "<!-- Business information start -->"
            + "%s<!-- Business information end "
            + "--><!-- Before greeting start -->%s<!-- Before greeting end -->"
            + "<!-- Greeting start -->%s<!-- Greeting end "
            + "--><!-- After greeting start -->%s<!-- After greeting end -->"
            + "<!-- Cashier name start -->%s<!-- Cashier name end "
            + "--><!-- Before transaction start -->%s<!-- Before transaction end -->"
            + "<!-- Transaction information start -->%s<!-- Transaction information end "
            + "--><!-- After transaction start -->%s<!-- After transaction end -->"
            + "<!-- Online URL start -->%s<!-- Online URL end "
            + "--><!-- Before custom footer start -->%s<!-- Before custom footer end -->"
            + "<!-- Custom footer start -->%s<!-- Custom footer end "
            + "--><!-- After custom footer start -->%s<!-- After custom footer end -->"
            + "<!-- Footer start -->%s<!-- Footer end -->";
    private static final String HTML_DOCUMENT_FORMAT = "<!DOCTYPE html>"
            + "<html>"
            + "<head>"
            + "<title>Receipt</title>"
            + "<style>"
            + "body { background-color: white; }"
            + "div { display: block; }"
            + "</style>"
            + "</head>"
            + "<body>"
            + "%s"
            + "</body>"
            + "</html>";

    private boolean isLogoIncluded = false;
    private boolean hasCustomHeader = false;
    private boolean isCashierNameIncluded = false;
    private boolean hasCustomFooter = false;
    private boolean isOnlineUrlIncluded = false;
    private boolean isQrCodeIncluded = false;
    private String businessInfo;
    private String customGreeting;
    private String customFooter;
    private String cashierName;
    private String transactionInformation;
    private String paymentInformation;
    private String onlineUrl;
    private String qrCodeImage;
    private String footer;
    private String originalHtml;
    private Bitmap originalImage;
    private String[] sectionText;
    private int receiptType = 0;

    /* package */ Receipt(final boolean logoIncluded, final boolean hasCustomHeader, final boolean cashierNameIncluded,
                          final boolean hasCustomFooter, final boolean onlineUrlIncluded, final boolean qrCodeIncluded,
                          final String businessInfo, final String customGreeting, final String customFooter,
                          final String cashierName, final String transactionInformation, final String paymentInformation,
                          final String footer, final String html, final Bitmap image) {
        // The array has one slot per section constant, indexes 0 to SECTION_MAXIMUM (six slots),
        // so a section value can be used directly as an index; every slot starts null, which
        // getAsHtml renders as an empty comment.
        sectionText = new String[SECTION_MAXIMUM + 1];
        this.isLogoIncluded = logoIncluded;
        this.hasCustomHeader = hasCustomHeader;
        this.isCashierNameIncluded = cashierNameIncluded;
        this.hasCustomFooter = hasCustomFooter;
        this.isOnlineUrlIncluded = onlineUrlIncluded;
        this.isQrCodeIncluded = qrCodeIncluded;
        this.businessInfo = businessInfo;
        this.customGreeting = customGreeting;
        this.customFooter = customFooter;
        this.cashierName = cashierName;
        this.transactionInformation = transactionInformation;
        this.paymentInformation = paymentInformation;
        this.footer = footer;
        originalHtml = html;
        originalImage = image;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, after the base class has
     * consumed its own part; any change to one side must be mirrored on the other or every later
     * field is misread.
     */
    public Receipt(final Parcel parcel, final int version)
    {
        super(parcel, version);
        // The section text array comes first, before the flags, matching its position in
        // writeToParcel.
        sectionText = parcel.createStringArray();
        isLogoIncluded = parcel.readInt() != 0;
        hasCustomHeader = parcel.readInt() != 0;
        isCashierNameIncluded = parcel.readInt() != 0;
        hasCustomFooter = parcel.readInt() != 0;
        isOnlineUrlIncluded = parcel.readInt() != 0;
        isQrCodeIncluded = parcel.readInt() != 0;
        // The receipt type is read back without the check done in setReceiptType, so any integer
        // written to the parcel is kept as is.
        receiptType = parcel.readInt();
        businessInfo = parcel.readString();
        customGreeting = parcel.readString();
        customFooter = parcel.readString();
        cashierName = parcel.readString();
        transactionInformation = parcel.readString();
        paymentInformation = parcel.readString();
        onlineUrl = parcel.readString();
        qrCodeImage = parcel.readString();
        footer = parcel.readString();
        originalHtml = parcel.readString();
        // The bitmap is read last, with Bitmap's own class loader; a null bitmap written by
        // writeToParcel comes back as null.
        originalImage = parcel.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base class data must be written first because the parcel constructor calls super before
        // reading any field of this class.
        super.writeToParcel(dest, flags);
        dest.writeStringArray(sectionText);
        dest.writeInt(isLogoIncluded ? 1 : 0);
        dest.writeInt(hasCustomHeader ? 1 : 0);
        dest.writeInt(isCashierNameIncluded ? 1 : 0);
        dest.writeInt(hasCustomFooter ? 1 : 0);
        dest.writeInt(isOnlineUrlIncluded ? 1 : 0);
        dest.writeInt(isQrCodeIncluded ? 1 : 0);
        dest.writeInt(receiptType);
        dest.writeString(businessInfo);
        dest.writeString(customGreeting);
        dest.writeString(customFooter);
        dest.writeString(cashierName);
        dest.writeString(transactionInformation);
        dest.writeString(paymentInformation);
        dest.writeString(onlineUrl);
        dest.writeString(qrCodeImage);
        dest.writeString(footer);
        dest.writeString(originalHtml);
        dest.writeParcelable(originalImage, 0);
    }

    /**
     * Gets the receipt type value.
     *
     * @return The receipt type value.
     */
    public int getReceiptType() {
        return receiptType;
    }

    /**
     * Only TYPE_CUSTOMER (0) and TYPE_MERCHANT (1) are accepted; any other value throws and leaves
     * the current type unchanged.
     */
    protected void setReceiptType(int type) {
        if (type == TYPE_CUSTOMER || type == TYPE_MERCHANT) {
            this.receiptType = type;
        } else {
            throw new IllegalArgumentException("Invalid receipt type.");
        }
    }

    /**
     * Gets a value indicating whether the receipt contains the merchant logo.
     *
     * @return True if the receipt contains the merchant logo; otherwise False.
     */
    public boolean isLogoIncluded() {
        return isLogoIncluded;
    }

    /**
     * Gets a value indicating whether the receipt contains a custom header.
     *
     * @return True if the receipt contains a custom header; otherwise False.
     */
    public boolean hasCustomHeader() {
        return hasCustomHeader;
    }

    /**
     * Gets a value indicating whether the receipt contains the cashier name.
     *
     * @return True if the receipt contains the cashier name; otherwise False.
     */
    public boolean isCashierNameIncluded() {
        return isCashierNameIncluded;
    }

    /**
     * Gets a value indicating whether the receipt contains a custom footer.
     *
     * @return True if the receipt contains a custom footer; otherwise False.
     */
    public boolean hasCustomFooter() {
        return hasCustomFooter;
    }

    /**
     * Gets a value indicating whether the online URL is included.
     *
     * @return True if the online URL is included; otherwise False.
     */
    public boolean isOnlineUrlIncluded() {
        return isOnlineUrlIncluded;
    }

    /**
     * Gets a value indicating whether there is a QR Code Image that contains
     * information's.
     *
     * @return True if there is a QR Code Image that contains information's
     * related to the receipt; otherwise False.
     */
    public boolean isQrCodeIncluded() {
        return isQrCodeIncluded;
    }

    /**
     * Gets the business information.
     *
     * @return Gets the business information as an HTML string (if supported
     * and possible, otherwise, plain text).
     */
    public String getBusinessInfo() {
        return businessInfo;
    }

    protected void setBusinessInfo(String businessInfo) {
        this.businessInfo = businessInfo;
    }

    /**
     * Gets the custom greeting.
     *
     * @return Gets the custom greeting as an HTML string (if supported and
     * possible, otherwise, plain text).
     */
    public String getCustomGreeting() {
        return customGreeting;
    }

    protected void setCustomGreeting(String customGreeting) {
        this.customGreeting = customGreeting;
    }

    /**
     * @return Gets the custom footer as an HTML string (if supported and
     * possible, otherwise, plain text).
     */
    public String getCustomFooter() {
        return customFooter;
    }

    protected void setCustomFooter(String customFooter) {
        this.customFooter = customFooter;
    }

    /**
     * @return Gets the cashier name as an HTML string (if supported and
     * possible, otherwise, plain text).
     */
    public String getCashierName() {
        return cashierName;
    }

    protected void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    /**
     * @return Gets the transaction information as an HTML string (if supported
     * and possible, otherwise, plain text).
     */
    public String getTransactionInformation() {
        return transactionInformation;
    }

    protected void setTransactionInformation(String transactionInformation) {
        this.transactionInformation = transactionInformation;
    }

    /**
     * @return Gets the payment information as an HTML string (if supported and
     * possible, otherwise, plain text).
     */
    public String getPaymentInformation() {
        return paymentInformation;
    }

    protected void setPaymentInformation(String paymentInformation) {
        this.paymentInformation = paymentInformation;
    }

    /**
     * @return Gets the online URL.
     */
    public String getOnlineUrl() {

        // Build the image HTML. If there is no online URL, add alt text.
        String qrCodeImageHtml =
                getHtmlStringForBase64Image("onlineUrlQrCode", TextUtils.isEmpty(onlineUrl) ? "Online URL" : onlineUrl,
                        qrCodeImage);

        // If there was no image, just return the online URL.
        if (TextUtils.isEmpty(qrCodeImageHtml)) {
            // With no QR image the online URL is returned as stored, which may itself be null or
            // empty.
            return onlineUrl;
        }

        // If there was no online URL, just return the image tag HTML.
        if (TextUtils.isEmpty(onlineUrl)) {
            // With an image but no URL, only the image tag is returned; its alt text was set to
            // "Online URL" for this case.
            return qrCodeImageHtml;
        }

        // Return the online URL and image tag HTML together.
        return onlineUrl + qrCodeImageHtml;
    }

    /**
     * @return Gets the footer as an HTML string (if supported and possible,
     * otherwise, plain text).
     */
    public String getFooter() {
        return footer;
    }

    protected void setFooter(String footer) {
        this.footer = footer;
    }

    /**
     * Gets the original receipt as an HTML string.
     *
     * @return Gets the original receipt as an HTML string.
     */
    public String getOriginalHtml() {
        return originalHtml;
    }

    protected void setOriginalHtml(String originalHtml) {
        // The given HTML is wrapped in the full document template before being stored, so
        // getOriginalHtml returns a complete document rather than the fragment passed in. A null
        // argument is stored as the template with "null" in the body.
        this.originalHtml = String.format(HTML_DOCUMENT_FORMAT, originalHtml);
    }

    /**
     * Gets the original receipt as an image.
     *
     * @return The original receipt as an Image.
     */
    public Bitmap getOriginalImage() {
        return originalImage;
    }

    protected void setOriginalImage(Bitmap originalImage) {
        this.originalImage = originalImage;
    }

    /**
     * Inserts the text at the specified location.
     *
     * @param text    Text to append.
     * @param section One of the constants defining the specific insertion point where
     *                this text should be added.
     * @return True if text inserted successfully.
     */
    public boolean insertTextAtSection(String text, int section) {
        // Throws IllegalArgumentException for a section outside 0 to 5 before the array is
        // touched.
        validateReceiptSection(section);
        if (sectionText[section] != null) {
            // Repeated inserts into one section concatenate in call order with no separator; e.g.
            // inserting "A" then "B" yields "AB". A null text appended to existing text adds the
            // string "null".
            sectionText[section] = sectionText[section] + text;
        } else {
            sectionText[section] = text;
        }
        return true;
    }

    /**
     * Gets the text at the specified location.
     *
     * @param section One of the constants defining the specific insertion point where
     *                this text should be added.
     * @return Text as an HTML string (if supported and possible, otherwise,
     * plain text).
     */
    public String getTextAtSection(int section) {
        // Returns null for a section that never received text; out of range sections throw.
        validateReceiptSection(section);
        return sectionText[section];
    }

    /**
     * Gets the entire receipt as an HTML string.
     *
     * @return The entire receipt as an HTML string.
     */
    public String getAsHtml() {

        // Build the custom footer container HTML.
        String customFooterContainerHtml =
                getHtmlStringOrEmptyComment("customFooter", null, getCustomFooter());

        // Build the HTML.
        String returnHtml = String.format(HTML_BODY_FORMAT, getHtmlStringOrEmptyComment("businessInfo", null,
                getBusinessInfo()), getHtmlStringOrEmptyComment(null, null, getTextAtSection(SECTION_BEFORE_GREETING)),
                getHtmlStringOrEmptyComment("customGreeting", null, getCustomGreeting()),
                getHtmlStringOrEmptyComment(null, null, getTextAtSection(SECTION_AFTER_GREETING)),
                getHtmlStringOrEmptyComment("cashierName", null, getCashierName()),
                getHtmlStringOrEmptyComment(null, null, getTextAtSection(SECTION_BEFORE_TRANSACTION)),
                getHtmlStringOrEmptyComment("transactionInformation", null,
                        getHtmlStringOrEmptyComment(getTransactionInformation())
                                + getHtmlStringOrEmptyComment(getPaymentInformation())),
                getHtmlStringOrEmptyComment(null, null, getTextAtSection(SECTION_AFTER_TRANSACTION)),
                getHtmlStringOrEmptyComment("onlineUrl", null, getOnlineUrl()),
                getHtmlStringOrEmptyComment(null, null, getTextAtSection(SECTION_BEFORE_CUSTOM_FOOTER)),
                customFooterContainerHtml,
                getHtmlStringOrEmptyComment(null, null, getTextAtSection(SECTION_AFTER_CUSTOM_FOOTER)),
                getHtmlStringOrEmptyComment("footer", null, getFooter()));
        // The body fragment is wrapped in the full HTML document template only after all thirteen
        // body placeholders are filled.
        returnHtml = String.format(HTML_DOCUMENT_FORMAT, returnHtml);
        return returnHtml;
    }

    /**
     * Rendering the receipt as an image is not supported.
     *
     * @return Always null.
     */
    public Bitmap getAsImage() {
        return null;
    }

    /**
     * Prints the receipt.
     *
     * @param context The application context to use.
     * @return An object representing the print job, which can be used for
     * further interaction with it.
     */
    public PrintJob print(Context context) {
        // The WebView is given the complete receipt document; the print adapter is created from
        // that WebView and handed to the system print service under the job name "Receipt".
        WebView webView = new WebView(context);
        webView.loadData(getAsHtml(), "text/html", null);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("Receipt");
        PrintManager printMgr = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        return printMgr.print("Receipt", printAdapter, null);
    }

    protected void setIsLogoIncluded(boolean isLogoIncluded) {
        this.isLogoIncluded = isLogoIncluded;
    }

    protected void setHasCustomHeader(boolean hasCustomHeader) {
        this.hasCustomHeader = hasCustomHeader;
    }

    protected void setIsCashierNameIncluded(boolean isCashierNameIncluded) {
        this.isCashierNameIncluded = isCashierNameIncluded;
    }

    protected void setHasCustomFooter(boolean hasCustomFooter) {
        this.hasCustomFooter = hasCustomFooter;
    }

    protected void setIsOnlineUrlIncluded(boolean isOnlineUrlIncluded) {
        this.isOnlineUrlIncluded = isOnlineUrlIncluded;
    }

    protected void setIsQrCodeIncluded(boolean isQrCodeIncluded) {
        this.isQrCodeIncluded = isQrCodeIncluded;
    }

    /**
     * Gets the proper html image tag for the image provided in base64 format.
     *
     * @param className   The class name of the image.
     * @param altText     The alt text of the image.
     * @param base64Image A String with the image content in base64 format.
     * @return The html image tag for the image provided in base64 format.
     */
    /* package */
    static String getHtmlStringForBase64Image(String className, String altText, String base64Image) {

        // Build the class HTML. If no class name is provided, no class.
        String classHtml = TextUtils.isEmpty(className) ? "" : "class=\"" + className + "\" ";

        // If the base64Image string is not empty, create the image tag.
        if (!TextUtils.isEmpty(base64Image)) {

            // Return the HTML.
            return "<img " + classHtml + "alt=\"" + altText + "\" " + "src=\"data:image/jpeg;base64," + base64Image
                    + "\" />";
        }

        // Return an empty string.
        return "";
    }

    /**
     * Shorthand with no id or class, so non-null text is returned unwrapped and null becomes the
     * empty comment.
     */
    private static String getHtmlStringOrEmptyComment(String text) {
        return getHtmlStringOrEmptyComment(null, null, text);
    }

    /**
     * Gets the proper html comment "<!-- Empty -->" if the text is null,
     * otherwise returns a div tag with the id and/or class.
     *
     * @param id        The id of the div.
     * @param className The className of the div.
     * @param text      The text to add inside the div.
     * @return The html comment "<!-- Empty -->" if the text is null, otherwise
     * returns a div tag with the id and/or class.
     */
    /* package */
    static String getHtmlStringOrEmptyComment(String id, String className, String text) {
        // Only null counts as missing; an empty string is kept and wrapped in a div, not replaced
        // by the empty comment.
        if (text != null) {
            // Check if there is an id or class.
            final boolean wrapDiv = !TextUtils.isEmpty(id) || !TextUtils.isEmpty(className);

            if (wrapDiv) {
                String divTag = "<div";

                if (!TextUtils.isEmpty(id)) {
                    divTag += " id=\"" + id + "\"";
                }

                if (!TextUtils.isEmpty(className)) {
                    divTag += " class=\"" + className + "\"";
                }

                // If it is already a html, just return it
                if (text.startsWith(divTag)) {
                    return text;
                }

                // Return the div tag.
                return divTag + ">" + text + "</div>";
            }

            // Return the text.
            return text;
        }

        // Return the empty comment.
        return "<!-- Empty -->";
    }

    // Validates the receipt section value.
    private static boolean validateReceiptSection(int section) {
        // Valid sections are SECTION_MINIMUM (0) through SECTION_MAXIMUM (5), matching the six
        // section constants and the size of the section text array.
        if (section < SECTION_MINIMUM || section > SECTION_MAXIMUM) {
            throw new IllegalArgumentException("Invalid receipt section.");
        }
        return true;
    }

    public static final Parcelable.Creator<Receipt> CREATOR = new ParcelCreator<Receipt>() {
        @Override
        public Receipt createFromParcel(Parcel source) {
            // The base creator is tried first; only when it yields nothing or an object of another
            // class is a Receipt read directly at the recommended parcel version.
            BaseParcel p = super.createFromParcel(source);
            if (p!=null && Receipt.class.isInstance(p)) {
                return (Receipt) p;
            } else {
                return new Receipt(source, getRecommendedParcelVersion());
            }
        }

        @Override
        public Receipt[] newArray(int size) {
            return new Receipt[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
