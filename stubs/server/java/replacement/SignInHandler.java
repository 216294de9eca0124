/*
 * Replacement server part: plain stand-in for the sign-in services (Trakt device code, Real-Debrid
 * device code, AllDebrid PIN). Each issues a code, approves it on the first poll and hands out a
 * token; the Trakt token then answers users/settings with the account it was issued for.
 */
package replacement;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

public class SignInHandler implements ReplacementServer.Handler {

    /** Issued device codes and PIN check ids with their user code or PIN; Trakt tokens with their user. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> traktTokens = new ConcurrentHashMap<>();

    @Override
    public MockResponse answer(ReplacementServer.Call call) throws Exception {
        String key = call.host + call.path;
        switch (key) {
            case "api.trakt.tv/oauth/device/code":
            case "api.real-debrid.com/oauth/v2/device/code":
                return deviceCode(call.host.contains("trakt"));
            case "api.trakt.tv/oauth/device/token": {
                // The code is approved on its first poll and then removed, so a second poll gets
                // 400; in the real device flow the answer is pending until the user enters the
                // code.
                String userCode = codes.remove(JsonParser.parseString(call.body).getAsJsonObject().get("code").getAsString());
                if (userCode == null) return error(400, "invalid or expired device code");
                String token = newId();
                traktTokens.put(token, "trakt_" + userCode);
                return token(token);
            }
            case "api.trakt.tv/users/settings": {
                String bearer = call.request.getHeader("Authorization");
                String user = bearer == null ? null : traktTokens.get(bearer.replace("Bearer ", ""));
                if (user == null) return error(401, "invalid token");
                JsonObject ids = new JsonObject();
                ids.addProperty("slug", user.toLowerCase());
                JsonObject account = new JsonObject();
                account.addProperty("username", user);
                account.add("ids", ids);
                JsonObject settings = new JsonObject();
                settings.add("user", account);
                return ReplacementServer.json(settings.toString());
            }
            case "api.real-debrid.com/oauth/v2/device/credentials": {
                if (!codes.containsKey(String.valueOf(call.query("code")))) return error(403, "device code not approved");
                JsonObject credentials = new JsonObject();
                credentials.addProperty("client_id", "rd_" + codes.get(call.query("code")));
                credentials.addProperty("client_secret", newId());
                return ReplacementServer.json(credentials.toString());
            }
            case "api.real-debrid.com/oauth/v2/token": {
                String code = form(call.body, "code");
                if (code == null || !("rd_" + codes.get(code)).equals(form(call.body, "client_id"))
                        || form(call.body, "client_secret") == null || codes.remove(code) == null) {
                    return error(403, "bad device code or client credentials");
                }
                return token(newId());
            }
            case "api.alldebrid.com/v4/pin/get": {
                String check = newId();
                String pin = check.substring(0, 4).toUpperCase();
                codes.put(check, pin);
                JsonObject data = new JsonObject();
                data.addProperty("pin", pin);
                data.addProperty("check", check);
                data.addProperty("expires_in", 600);
                data.addProperty("user_url", "https://alldebrid.com/pin/?pin=" + pin);
                data.addProperty("check_url", "https://api.alldebrid.com/v4/pin/check?check=" + check
                        + "&pin=" + pin + "&agent=" + call.query("agent"));
                return success(data);
            }
            case "api.alldebrid.com/v4/pin/check": {
                String pin = codes.remove(String.valueOf(call.query("check")));
                // The PIN counts as activated on its first check; the real service answers not
                // activated until the user enters it.
                if (pin == null || !pin.equals(call.query("pin"))) return error(404, "unknown PIN");
                JsonObject data = new JsonObject();
                data.addProperty("activated", true);
                data.addProperty("apikey", newId());
                data.addProperty("expires_in", 0);
                return success(data);
            }
            default:
                return null;
        }
    }

    /** A new device code (approved on its first poll) and the user code shown for it. */
    private MockResponse deviceCode(boolean trakt) {
        String deviceCode = newId();
        String userCode = deviceCode.substring(0, 8).toUpperCase();
        codes.put(deviceCode, userCode);
        JsonObject body = new JsonObject();
        body.addProperty("device_code", deviceCode);
        body.addProperty("user_code", userCode);
        body.addProperty("verification_url", trakt ? "https://trakt.tv/activate" : "https://real-debrid.com/device");
        body.addProperty("direct_verification_url", trakt ? "https://trakt.tv/activate/" + userCode
                : "https://real-debrid.com/device?user_code=" + userCode);
        // An unused code never expires here, though the answer says 600 seconds.
        body.addProperty("expires_in", 600);
        body.addProperty("interval", 5);
        return ReplacementServer.json(body.toString());
    }

    private static MockResponse token(String accessToken) {
        JsonObject body = new JsonObject();
        body.addProperty("access_token", accessToken);
        body.addProperty("refresh_token", newId());
        body.addProperty("token_type", "Bearer");
        body.addProperty("expires_in", 7776000);
        return ReplacementServer.json(body.toString());
    }

    private static MockResponse success(JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "success");
        body.add("data", data);
        return ReplacementServer.json(body.toString());
    }

    private static MockResponse error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return ReplacementServer.json(body.toString()).setResponseCode(code);
    }

    private static String form(String body, String name) throws Exception {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
