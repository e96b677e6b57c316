package com.uu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * The account server's token endpoint: POST /oauth/2.0/token with a form naming the account by
 * userid or mobile, and its password. Accounts are the rows of accounts.csv. A wrong account or
 * password gets 403; a reported account gets 422 with the error "reported" on "access"; else
 * new tokens.
 */
class AccountHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = ReplacementServer.readForm(exchange);
        String[] account = find(form.get("userid"), form.get("mobile"));
        if (account == null || !account[2].equals(form.get("password"))) {
            ReplacementServer.replyJson(exchange, 403, "{\"message\":\"wrong account or password\"}");
        } else if (Boolean.parseBoolean(account[3])) {
            ReplacementServer.replyJson(exchange, 422, "{\"errors\":[{\"field\":\"access\",\"code\":\"reported\"}]}");
        } else {
            ReplacementServer.replyJson(exchange, 200, "{\"userid\":\"" + account[0] + "\",\"access_token\":\""
                    + UUID.randomUUID() + "\",\"refresh_token\":\"" + UUID.randomUUID() + "\"}");
        }
    }

    // The row of the account with this uucode or mobile, or null.
    private static String[] find(String userId, String mobile) throws IOException {
        for (String line : new String(ReplacementServer.data("accounts.csv"), "UTF-8").split("\n")) {
            String[] row = line.split(",");
            if (row[0].equals(userId) || row[1].equals(mobile)) {
                return row;
            }
        }
        return null;
    }
}
