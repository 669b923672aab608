package com.pelrelio.activity.login;

/**
 * The two base URLs of the agreement pages: the international one and the one for China.
 */
class ServerUrls {
    private final String intlUrl;
    private final String cnUrl;

    ServerUrls(String intlUrl, String cnUrl) {
        this.intlUrl = intlUrl;
        this.cnUrl = cnUrl;
    }

    String getIntlUrl() {
        return intlUrl;
    }

    String getCnUrl() {
        return cnUrl;
    }

    @Override
    public String toString() {
        return "ServerUrls{intl=" + intlUrl + ", cn=" + cnUrl + "}";
    }
}
