package alexa;

/**
 * The answer to the auth-code request: its code and the client data.
 */
public class AuthInfo {
    private int code;
    private ClientInfo data;

    public void setCode(int code) {
        this.code = code;
    }

    public ClientInfo getData() {
        return data;
    }

    public void setData(ClientInfo data) {
        this.data = data;
    }
}
