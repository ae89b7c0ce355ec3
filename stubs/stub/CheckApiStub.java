/*
 * Stand-in for the outside servers that can't be had here: check-api.example (https, reached through this
 * stub as the JVM's https proxy, so the code's URLs stay) and the dialog domain server (https on localhost).
 * It answers from its JSON configuration and the request: {"userTag", "apps", "news", "disabledAppTags"}.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class CheckApiStub extends Dispatcher {
    private final JSONObject config;
    private final MockWebServer proxy = new MockWebServer();
    private final MockWebServer https = new MockWebServer();
    public final BlockingQueue<Map<String, String>> stats = new LinkedBlockingQueue<>();

    public CheckApiStub(String configFile) throws IOException {
        config = JSON.parseObject(new String(Files.readAllBytes(Paths.get(configFile)), StandardCharsets.UTF_8));
    }

    public CheckApiStub start() throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName("check-api.example").build();
        HandshakeCertificates server = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        proxy.useHttps(server.sslSocketFactory(), true);
        https.useHttps(server.sslSocketFactory(), false);
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        proxy.setDispatcher(this);
        https.setDispatcher(this);
        proxy.start();
        https.start();
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getPort()));
        return this;
    }

    /** Stops both servers; the proxy setting stays, so that requests are refused. */
    public void stop() throws IOException {
        proxy.shutdown();
        https.shutdown();
    }

    /** The domain that the domain lookup hands out: this stub's https side. */
    public String domain() {
        return "localhost:" + https.getPort();
    }

    /** The proxy's tunnel turns to TLS after its CONNECT. */
    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (request.getMethod().equals("CONNECT")) {
            return peek();
        }
        switch (request.getPath()) {
            case "/dialogConfig/domain":
                JSONObject domain = new JSONObject().fluentPut("domain", domain()).fluentPut("userTag", config.getString("userTag"));
                return json(new JSONObject().fluentPut("result", 1).fluentPut("data", new JSONObject().fluentPut("domain", domain.toJSONString())));
            case "/":
                JSONArray apps = new JSONArray();
                for (Object name : config.getJSONArray("apps")) {
                    apps.add(new JSONObject().fluentPut("name", name));
                }
                return json(apps);
            case "/news.php":
                return json(config.getJSONArray("news"));
            case "/software/stats/updateStats":
                Map<String, String> form = new HashMap<>();
                for (String pair : request.getBody().readUtf8().split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
                System.out.println("stats received: " + form);
                stats.add(form);
                boolean disabled = config.getJSONArray("disabledAppTags").contains(form.get("globalAppTag"));
                return json(new JSONObject().fluentPut("result", disabled ? 161 : 1));
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(JSON.toJSONString(body));
    }
}
