/*
 * Holds the OAuth token fields filled in through setters; of these fields, only the access token
 * can be read back.
 */
package alexa;

/**
 * The account-linking service's OAuth token.
 */
public class AccessToken {
    private String accessToken;
    private int expiresIn;
    private String refreshToken;
    private String tokenType;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    @Override
    public String toString() {
        // The text shows only the token type and lifetime; the access and refresh tokens are left
        // out.
        return "AccessToken{type=" + tokenType + ", expiresIn=" + expiresIn + "}";
    }
}
