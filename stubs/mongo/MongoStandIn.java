/*
 * Stand-in for a MongoDB server, for tests and local runs only, not a MongoDB server: storage and
 * queries are mongo-java-server's in-memory backend, listening on 127.0.0.1. It adds the
 * SCRAM-SHA-1 sign-in (saslStart, then saslContinue; RFC 5802) for one user and password given at
 * its start. A client without credentials is served as mongo-java-server serves it.
 *
 * Start: MongoStandIn <port> <user> <password>
 */
package mongo;

import static java.nio.charset.StandardCharsets.UTF_8;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

import io.netty.channel.Channel;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MongoStandIn extends MemoryBackend {

	private static final int ITERATIONS = 10000;

	private final SecureRandom random = new SecureRandom();
	private final String user;
	private final byte[] salt = new byte[16];
	private final byte[] saltedPassword;
	/** conversationId to {client-first-bare + "," + server-first, the combined nonce} */
	private final Map<Integer, String[]> conversations = new ConcurrentHashMap<>();
	private final AtomicInteger conversationIds = new AtomicInteger();

	public MongoStandIn(String user, String password) throws Exception {
		this.user = user;
		random.nextBytes(salt);
		// For SCRAM-SHA-1 the driver's password is the hex MD5 of "user:mongo:password".
		StringBuilder hashed = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest((user + ":mongo:" + password).getBytes(UTF_8))) {
			hashed.append(String.format("%02x", b));
		}
		saltedPassword = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec(hashed.toString().toCharArray(), salt, ITERATIONS, 160)).getEncoded();
	}

	public static MongoServer start(int port, String user, String password) throws Exception {
		MongoServer server = new MongoServer(new MongoStandIn(user, password));
		server.bind("127.0.0.1", port);
		return server;
	}

	public static void main(String[] args) throws Exception {
		MongoServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("MongoDB stand-in listening on " + server.getLocalAddress());
		Thread.currentThread().join();
	}

	@Override
	public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
		try {
			if (command.equals("saslStart")) {
				String clientFirst = payload(query);
				String bare = clientFirst.substring(clientFirst.indexOf(",,") + 2);
				if (!query.get("mechanism").equals("SCRAM-SHA-1") || !bare.startsWith("n=" + user + ",r=")) {
					throw authenticationFailed();
				}
				byte[] serverNonce = new byte[18];
				random.nextBytes(serverNonce);
				String nonce = bare.substring(bare.indexOf(",r=") + 3) + base64(serverNonce);
				String serverFirst = "r=" + nonce + ",s=" + base64(salt) + ",i=" + ITERATIONS;
				int conversationId = conversationIds.incrementAndGet();
				conversations.put(conversationId, new String[] { bare + "," + serverFirst, nonce });
				return reply(conversationId, false, serverFirst);
			}
			if (command.equals("saslContinue")) {
				int conversationId = ((Number) query.get("conversationId")).intValue();
				String[] conversation = conversations.remove(conversationId);
				String clientFinal = payload(query);
				int proofAt = clientFinal.lastIndexOf(",p=");
				String withoutProof = proofAt < 0 ? "" : clientFinal.substring(0, proofAt);
				if (conversation == null || !withoutProof.equals("c=biws,r=" + conversation[1])) {
					throw authenticationFailed();
				}
				String authMessage = conversation[0] + "," + withoutProof;
				byte[] clientKey = hmac(saltedPassword, "Client Key");
				byte[] clientSignature = hmac(MessageDigest.getInstance("SHA-1").digest(clientKey), authMessage);
				byte[] proof = Base64.getDecoder().decode(clientFinal.substring(proofAt + 3));
				for (int i = 0; i < clientKey.length; i++) {
					clientKey[i] ^= clientSignature[i];
				}
				if (!MessageDigest.isEqual(proof, clientKey)) {
					throw authenticationFailed();
				}
				return reply(conversationId, true, "v=" + base64(hmac(hmac(saltedPassword, "Server Key"), authMessage)));
			}
		} catch (MongoServerError e) {
			throw e;
		} catch (Exception e) {
			throw authenticationFailed();
		}
		return super.handleCommand(channel, databaseName, command, query);
	}

	private static MongoServerError authenticationFailed() {
		return new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
	}

	private static String payload(Document query) {
		return new String(((BinData) query.get("payload")).getData(), UTF_8);
	}

	private static Document reply(int conversationId, boolean done, String payload) {
		return new Document("conversationId", conversationId).append("done", done)
				.append("payload", new BinData(payload.getBytes(UTF_8))).append("ok", 1.0);
	}

	private static String base64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	private static byte[] hmac(byte[] key, String message) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		return mac.doFinal(message.getBytes(UTF_8));
	}
}
