/*
 * Holds one ECR request either as a ready-made frame string with a title, or as a request type
 * plus a list of Tag objects that is turned into a frame when asked for. Which constructor is used
 * decides the path, and getFrameRequest falls back to Tag.toFrame over the list only when no frame
 * string is stored. The concertID, numCaisse and version tags live in fields, and their setters
 * swap them inside the list as well.
 */
package com.torterio;

import com.torterio.domain.ECR_DEFINE;
import com.torterio.domain.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class ECRRequest {

    /**
     * TRANSACTION, TELECOLLECTE and ACTIVATION use this timeout, which is 25 times
     * IDENTIFICATION_TIME_OUT (3000000 / 120000 = 25).
     */
    public static final int TRANSACTION_TIME_OUT = 3000000;
    public static final int IDENTIFICATION_TIME_OUT = 120000;
    public static final String INTENT_TITLE = "TITLE";
    public static final String INTENT_REQUEST_TYPE = "REQUEST_TYPE";
    public static final String INTENT_FRAME = "FRAME";

    /**
     * These tags start in fields only. tagsList starts empty and nothing in this class adds to it,
     * so a frame built from the list holds only tags that callers add.
     */
    private Tag concertID = new Tag(ECR_DEFINE.ECR_TAG.CJ);
    private Tag numCaisse = new Tag(ECR_DEFINE.ECR_TAG.CA, "CA", "01");
    private ArrayList<Tag> tagsList = new ArrayList<>();
    private Tag version = new Tag(ECR_DEFINE.ECR_TAG.CZ, "CZ", "0300");
    private REQUEST_TYPE request_type;
    private String title;
    private String frameRequest;

    /**
     * Only request_type is set here. frameRequest and title stay null, so getFrameRequest builds
     * the frame from the tag list.
     */
    public ECRRequest(REQUEST_TYPE type) {
        setRequest_type(type);
    }

    /**
     * request_type stays null with this constructor, and getRequest_type returns null until
     * setRequest_type is called.
     */
    public ECRRequest(String frameRequest, String title) {
        this.frameRequest = frameRequest;
        this.title = title;
    }

    public ArrayList<Tag> getTagsList() {
        return tagsList;
    }

    public Tag getConcertID() {
        return concertID;
    }

    public void setConcertID(Tag concertID) {
        // replaceAll swaps every element that equals the old tag for the new one, so the list
        // entry follows the field. If the old tag is not in the list, only the field changes.
        Collections.replaceAll(tagsList, this.concertID, concertID);
        this.concertID = concertID;
    }

    public Tag getVersion() {
        return version;
    }

    public void setVersion(Tag version) {
        Collections.replaceAll(tagsList, this.version, version);
        this.version = version;
    }

    public Tag getNumCaisse() {
        return numCaisse;
    }

    public void setNumCaisse(Tag numCaisse) {
        Collections.replaceAll(tagsList, this.numCaisse, numCaisse);
        this.numCaisse = numCaisse;
    }

    /**
     * Returns the frameRequest field set by the constructor or setter when present; otherwise the
     * frame is built from the tag list.
     */
    public String getFrameRequest() {
        if (frameRequest != null) {
            return frameRequest;
        }
        Objects.requireNonNull(getTagsList(), "Tag list is null");
        return Tag.toFrame(getTagsList());
    }

    public void setFrameRequest(String frameRequest) {
        this.frameRequest = frameRequest;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public REQUEST_TYPE getRequest_type() {
        return request_type;
    }

    public void setRequest_type(REQUEST_TYPE request_type) {
        this.request_type = request_type;
    }

    public enum REQUEST_TYPE {
        /**
         * Each constant carries a timeout and two titles. The TRANSACTION titles end in ": ",
         * while the others are complete phrases.
         */
        TRANSACTION(TRANSACTION_TIME_OUT, "Transaction terminée : ", "Transaction échouée : "),
        IDENTIFICATION(IDENTIFICATION_TIME_OUT, "Identification effectuée", "Identification échouée"),
        TELECOLLECTE(TRANSACTION_TIME_OUT, "Télécollecte effectuée", "Echec télécollecte"),
        ACTIVATION(TRANSACTION_TIME_OUT, "Activation effectuée", "Echec activation");

        private int timeout;
        private String titleSuccessMessage;
        private String titleErrorMessage;

        REQUEST_TYPE(int timeoute, String titleSuccessMessage, String titleErrorMessage) {
            this.timeout = timeoute;
            this.titleErrorMessage = titleErrorMessage;
            this.titleSuccessMessage = titleSuccessMessage;
        }

        public int getTimeout() {
            return timeout;
        }

        /**
         * Enum constants are single shared instances, so this setter and the title setters change
         * the value for every user of that constant in the running process.
         */
        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public String getTitleSuccessMessage() {
            return titleSuccessMessage;
        }

        public void setTitleSuccessMessage(String titleSuccessMessage) {
            this.titleSuccessMessage = titleSuccessMessage;
        }

        public String getTitleErrorMessage() {
            return titleErrorMessage;
        }

        public void setTitleErrorMessage(String titleErrorMessage) {
            this.titleErrorMessage = titleErrorMessage;
        }
    }
}
