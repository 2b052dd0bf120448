package com.obsatro.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the services backend that authentication.network.api.BuenosAiresAPI and
 * tomtomservices.buenosaires.BuenosAiresServicesAPI call (base: the tomtom_services_url setting):
 * POST mobile/user/account?systemID=... creates an account (400 with code 110 and
 * "InvalidEmailException" for a bad e-mail, code 200 and "UserNameAlreadyExistsException" for a
 * taken one), and GET mobile/servicerights/devices/{muid} with the access_token header answers the
 * device's services rights as servicesRights XML, from stubs/service-rights.json, dated from the
 * account's creation.
 */
public final class ServicesDispatcher extends Dispatcher {
    private static final long DAY_SECONDS = 24 * 3600;
    private final Accounts accounts;
    private final JsonObject rights = Replies.resource("service-rights.json");

    public ServicesDispatcher(Accounts accounts) {
        this.accounts = accounts;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String[] path = Replies.segments(request);
        String joined = String.join("/", path);
        if (joined.endsWith("user/account") && "POST".equals(request.getMethod())) {
            return createAccount(Replies.body(request).getAsJsonObject());
        }
        int at = joined.indexOf("servicerights/devices/");
        if (at >= 0 && "GET".equals(request.getMethod())) {
            return servicesRights(request, joined.substring(at + "servicerights/devices/".length()));
        }
        return Replies.json(404, status(404, "No such resource: " + request.getPath()));
    }

    private MockResponse createAccount(JsonObject form) {
        String email = field(form, "mail");
        String password = field(form, "password");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
            return Replies.json(400, status(110, "InvalidEmailException: " + email));
        }
        if (password == null || password.isEmpty()) {
            return Replies.json(400, status(500, "InvalidPasswordException"));
        }
        Accounts.Account account = accounts.create(email, password, field(form, "country"));
        if (account == null) {
            return Replies.json(400, status(200, "UserNameAlreadyExistsException: " + email));
        }
        JsonObject reply = status(0, "Account created");
        reply.addProperty("userId", account.id);
        return Replies.json(200, reply);
    }

    private MockResponse servicesRights(RecordedRequest request, String muid) {
        Accounts.Account account = accounts.account(request.getHeader("access_token"));
        if (account == null) {
            return Replies.json(401, status(401, "Unknown or expired access_token"));
        }
        long start = account.createdMillis / 1000;
        StringBuilder xml = new StringBuilder("<servicesRights>");
        JsonElement device = rights.getAsJsonObject("devices").get(muid);
        if (device != null) {
            for (JsonElement element : device.getAsJsonArray()) {
                JsonObject right = element.getAsJsonObject();
                // Rights run from the account's creation for the product's number of days.
                long expiry = start + right.get("days").getAsLong() * DAY_SECONDS;
                xml.append("<interval serviceType=\"").append(right.get("serviceType").getAsString())
                        .append("\" region=\"").append(right.get("region").getAsString())
                        .append("\" start=\"").append(start)
                        .append("\" expiry=\"").append(expiry).append("\"/>");
            }
        }
        xml.append("</servicesRights>");
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/vnd.tomtom.servicesrights+xml;version=3.0")
                .setHeader("Date", httpDate.format(new Date()))
                .setBody(xml.toString());
    }

    /** The first string member whose name contains the given word, any case. */
    private static String field(JsonObject form, String word) {
        for (Map.Entry<String, JsonElement> entry : form.entrySet()) {
            if (entry.getKey().toLowerCase(Locale.ROOT).contains(word) && entry.getValue().isJsonPrimitive()
                    && entry.getValue().getAsJsonPrimitive().isString()) {
                return entry.getValue().getAsString();
            }
        }
        return null;
    }

    private static JsonObject status(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }
}
