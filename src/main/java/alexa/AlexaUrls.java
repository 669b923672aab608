package alexa;

/**
 * Where to link the account: the Alexa app's address and the web sign-in fallback.
 */
public class AlexaUrls {
    private String alexaUrl;
    private String lwaUrl;

    public String getAlexaUrl() {
        return alexaUrl;
    }

    public void setAlexaUrl(String alexaUrl) {
        this.alexaUrl = alexaUrl;
    }

    public String getLwaUrl() {
        return lwaUrl;
    }

    public void setLwaUrl(String lwaUrl) {
        this.lwaUrl = lwaUrl;
    }
}
