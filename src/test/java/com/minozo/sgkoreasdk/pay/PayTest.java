/*
 * Runs purchases end to end for Google Play and OneStore billing against a local MockWebServer.
 * openPay starts a charge. The purchase signature is checked against an RSA public key, the
 * purchase is consumed, a check request goes to pay_verify_url and, when that answers success, a
 * payment record goes to payment_data_url. servers() points both settings at the server and the
 * verdict field sets the verify answer. Each test injects the public half of KEYS, so a purchase
 * signed with KEYS passes and one signed with a new pair fails. isPayComplete is expected to be
 * true again after every outcome.
 */
package com.minozo.sgkoreasdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.drararix.x3dgame.lib.PlatformHelper;
import com.google.firebase.auth.FirebaseUser;
import com.jalbedex.x3dgame.MainActivity;
import com.minozo.sgkoreasdk.api.SGKoreaSDK;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import testsupport.ConfiguredGame;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * One key pair is shared by the class; PUBLIC_KEY is its X.509 encoding in Base64 with no line
     * breaks.
     */
    private static final KeyPair KEYS = keys();
    private static final String PUBLIC_KEY = Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP);

    private final MockWebServer server = new MockWebServer();
    /**
     * The body answered to /pay_verify; serverRefusalFailsThePayment sets it to fail before the
     * game starts.
     */
    private String verdict = "success";
    private MainActivity game;

    /**
     * Also called inside tests to get an unrelated pair whose signatures the injected key rejects.
     */
    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs the UTF-8 bytes of data with the private key and returns unwrapped Base64; these tests
     * use SHA1withRSA for Google Play and SHA512withRSA for OneStore.
     */
    private static String sign(String algorithm, String data, KeyPair keys) throws Exception {
        Signature signer = Signature.getInstance(algorithm);
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Before
    public void servers() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the verify path returns the verdict; any other path, such as /payment_data,
                // gets ok.
                return new MockResponse().setBody(request.getPath().equals("/pay_verify") ? verdict : "ok");
            }
        });
        server.start();
        // Both addresses go into the app's meta-data before any test starts the game.
        Game.setting("pay_verify_url", server.url("/pay_verify").toString());
        Game.setting("payment_data_url", server.url("/payment_data").toString());
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private static void openPay(int chargeId, String order) {
        // Charge ids 5 and 12 show up as products tgaon_pay05 and tgaon_pay12, 3300f as money
        // 3300.0, and order as the attach field.
        PlatformHelper.openPay(chargeId, 1, 3300f, 0, 12, 7, "uid", "name", "server", "원보", 1f, "role", order, "item", "e2", "e3");
        shadowMainLooper().idle();
    }

    private static SGKoreaSDK sdk() {
        return SGKoreaSDK.getSDKInstance();
    }

    /** Starts the game, signs in and lets Google Play's purchases be checked with the test's key. */
    private FirebaseUser googlePlayWithTestKey() {
        game = Game.start().get();
        FirebaseUser user = Game.signIn("payer@example.com");
        // Replaces the SDK's Google Play handler by reflection after start() has created the SDK,
        // so signatures are checked against the test key; the field name must match the SDK's.
        ReflectionHelpers.setField(sdk(), "googlePlayPay", new GooglePlayPay(game, PUBLIC_KEY));
        return user;
    }

    private static Purchase purchase(KeyPair signer) throws Exception {
        // Without a test purchase, openPay ends as unpaid and cancelled, as
        // unpaidPurchaseEndsCancelledAndTheNextMayStart shows.
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"tgaon_pay05\",\"purchaseToken\":\"token-5\",\"purchaseState\":0}";
        return new Purchase(json, sign("SHA1withRSA", json, signer));
    }

    @Test
    public void googlePlayPurchaseIsCheckedConsumedVerifiedAndUploaded() throws Exception {
        FirebaseUser user = googlePlayWithTestKey();
        BillingClient.setTestPurchase(purchase(KEYS));
        openPay(5, "order-1");

        JSONObject check = new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        // The sign input lists the fields in name order as key=value joined by &, for example
        // attach=order-1&money=3300.0&order_id=tgaon_pay05, with paytime taken from the request
        // itself because it is set when paying.
        String signStr = "attach=order-1&money=3300.0&order_id=tgaon_pay05&paytime=" + check.getString("paytime") + "&uid=" + user.getUid();
        // %032x puts back the leading zeros BigInteger drops, so the hex is always 32 characters,
        // like the value in the request.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signStr.getBytes(StandardCharsets.UTF_8))));
        assertEquals(md5, check.getString("sign"));
        assertEquals("token-5", check.getString("token"));
        assertEquals("google_pay", check.getString("type"));
        assertTrue(Game.logged("BillingClient", "consume token-5 : 0"));

        // After a success verdict, the second request is the payment record: trn_no carries the
        // store order GPA.1 and item_id carries the product.
        RecordedRequest upload = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/payment_data", upload.getPath());
        JSONObject payment = new JSONObject(upload.getBody().readUtf8());
        assertEquals("tgaon_pay05", payment.getString("item_id"));
        assertEquals("GPA.1", payment.getString("trn_no"));
        assertEquals(3300.0, payment.getDouble("amount"), 0);
        assertEquals(user.getUid(), payment.getString("uid"));
        // The last steps finish on other threads, so await checks up to 100 times with 50 ms
        // pauses, about 5 seconds, idling the looper each time.
        Game.await(() -> Game.logged("IGAWorks", "retention NewACT_1 charge Complete"));
        assertTrue(sdk().isPayComplete);
    }

    @Test
    public void unpaidPurchaseEndsCancelledAndTheNextMayStart() {
        game = Game.start().get();
        Game.signIn("payer@example.com");
        openPay(5, "order-1");
        assertTrue(Game.logged("BillingClient", "buy tgaon_pay05 : unpaid, cancelled"));
        // An unpaid result sets isPayComplete back to true, which is why the second openPay with
        // charge 12 may start.
        assertTrue(sdk().isPayComplete);
        openPay(12, "order-2");
        assertTrue(Game.logged("BillingClient", "buy tgaon_pay12 : unpaid, cancelled"));
    }

    @Test
    public void payIsRefusedWhileNobodyIsSignedInOrAPaymentIsOpen() {
        game = Game.start().get();
        // The first call comes while nobody is signed in; isPayComplete is then forced false, so
        // the second call is refused as an open payment, and neither call reaches the Google pay
        // step.
        openPay(5, "order-1");
        Game.signIn("payer@example.com");
        sdk().isPayComplete = false;
        openPay(6, "order-2");
        assertFalse(Game.logged("sgkoreasdk_log", "google pay()"));
        assertTrue(Game.logged("sgkoreasdk_log", "没有登录"));
        assertTrue(Game.logged("sgkoreasdk_log", "支付未完成"));
    }

    @Test
    public void badSignatureFailsAndKeepsThePurchase() throws Exception {
        googlePlayWithTestKey();
        // A new pair signs this purchase, so the injected key rejects it: nothing is consumed, no
        // request reaches the server within 500 ms, and the pay slot is freed.
        BillingClient.setTestPurchase(purchase(keys()));
        openPay(5, "order-1");
        assertTrue(Game.logged("sgkoreasdk_log", "signature is bad"));
        assertFalse(Game.logged("BillingClient", "consume"));
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
        assertTrue(sdk().isPayComplete);
    }

    @Test
    public void serverRefusalFailsThePayment() throws Exception {
        verdict = "fail";
        googlePlayWithTestKey();
        BillingClient.setTestPurchase(purchase(KEYS));
        openPay(5, "order-1");
        server.takeRequest(5, TimeUnit.SECONDS);
        Game.await(() -> Game.logged("sgkoreasdk_log", "支付失败...fail"));
        // After a refused verify, no payment record is uploaded.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    private FirebaseUser oneStore(String publicKey) {
        // Reset runs first because this activity is built directly rather than through Game.start.
        Game.reset();
        // With market=onestore, only the OneStore handler exists, and marketNum=2 comes back as
        // the payment record's market field.
        ConfiguredGame.config = "autoLogin=true\nmarket=onestore\nmarketNum=2\nisOpenNaver=false\nisOpenAgreeMent=true\n";
        game = Robolectric.buildActivity(ConfiguredGame.class).setup().get();
        assertNull(ReflectionHelpers.getField(sdk(), "googlePlayPay"));
        OneStorePay oneStorePay = ReflectionHelpers.getField(sdk(), "oneStorePay");
        assertNotNull(oneStorePay);
        // Set after the activity is built, so it replaces whatever key OneStorePay held and the
        // test decides which signatures are valid.
        ReflectionHelpers.setField(oneStorePay, "mPublicKey", publicKey);
        return Game.signIn("one@example.com");
    }

    @Test
    public void oneStorePurchaseGoesThroughTheSameCheckConsumeAndServer() throws Exception {
        FirebaseUser user = oneStore(PUBLIC_KEY);
        // developerPayload matches the order passed to openPay, and purchaseId is the value
        // expected in the consume log.
        String data = "{\"orderId\":\"ONE-1\",\"productId\":\"tgaon_pay05\",\"purchaseId\":\"p-1\",\"developerPayload\":\"order-9\"}";
        PurchaseClient.setTestPurchase(new PurchaseData(data, sign("SHA512withRSA", data, KEYS)));
        openPay(5, "order-9");

        JSONObject check = new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals("ONE-1", check.getString("order_id"));
        assertEquals(user.getUid(), check.getString("uid"));
        assertTrue(Game.logged("PurchaseClient", "consume p-1 : true"));
        JSONObject payment = new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals("ONE-1", payment.getString("trn_no"));
        assertEquals("2", payment.getString("market"));
    }

    @Test
    public void oneStoreUnpaidPurchaseFailsAndTheNextMayStart() {
        oneStore(PUBLIC_KEY);
        openPay(5, "order-9");
        // With no test purchase, the OneStore client answers RESULT_USER_CANCELED, which is logged
        // as a failed payment and frees the pay slot.
        assertTrue(Game.logged("sgkoreasdk_log", "支付失败...RESULT_USER_CANCELED"));
        assertTrue(sdk().isPayComplete);
    }

    @Test
    public void oneStorePurchaseWithABadSignatureIsNotConsumed() throws Exception {
        // The purchase is signed with KEYS, but OneStorePay gets the public half of a new pair, so
        // the check fails.
        oneStore(Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP));
        String data = "{\"orderId\":\"ONE-1\",\"productId\":\"tgaon_pay05\",\"purchaseId\":\"p-1\",\"developerPayload\":\"order-9\"}";
        PurchaseClient.setTestPurchase(new PurchaseData(data, sign("SHA512withRSA", data, KEYS)));
        openPay(5, "order-9");
        assertTrue(Game.logged("sgkoreasdk_log", "Signature is not valid"));
        assertFalse(Game.logged("PurchaseClient", "consume"));
    }
}
