package Utility.com.zallavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mongodb.DBRef;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;

import java.util.Arrays;

import mongo.MongoStandIn;

import org.bson.Document;
import org.junit.Test;

public class PolicyFiltersListChangeTest {

	@Test
	public void migratesSyncAndBackupPolicies() throws Exception {
		MongoServer server = MongoStandIn.start(0, "<username>", "<password>");
		String hostPort = "127.0.0.1:" + server.getLocalAddress().getPort();
		try (MongoClient client = new MongoClient(hostPort)) {
			MongoDatabase db = client.getDatabase("zallavia001");
			MongoCollection<Document> sync = db.getCollection("SYNC_POLICY");
			MongoCollection<Document> backup = db.getCollection("BACKUP_POLICY");
			db.getCollection("INCLUSION_FILTER").insertMany(Arrays.asList(new Document("_id", "exclusions")
					.append("filterType", "exclusion"), new Document("_id", "untyped"), new Document("_id", "custom")
					.append("filterType", "custom")));
			DBRef exclusions = new DBRef("INCLUSION_FILTER", "exclusions");
			DBRef untyped = new DBRef("INCLUSION_FILTER", "untyped");
			DBRef custom = new DBRef("INCLUSION_FILTER", "custom");
			sync.insertMany(Arrays.asList(new Document("_id", "bad").append("inclusionFilter", "not a reference"),
					new Document("_id", "single").append("inclusionFilter", exclusions),
					new Document("_id", "firstTyped").append("inclusionFilter", Arrays.asList(untyped, custom, exclusions)),
					new Document("_id", "noType").append("inclusionFilter", Arrays.asList(untyped)).append("filterType", "old")));
			backup.insertMany(Arrays.asList(new Document("_id", "single").append("inclusionFilter", exclusions),
					new Document("_id", "noType").append("inclusionFilter", Arrays.asList(untyped)).append("filterType", "old"),
					new Document("_id", "noFilter").append("policyName", "plain")));

			PolicyFiltersListChange.main(new String[] { hostPort });

			assertEquals(new Document("_id", "bad").append("inclusionFilter", "not a reference"),
					sync.find(new Document("_id", "bad")).first());
			for (MongoCollection<Document> policies : Arrays.asList(sync, backup)) {
				Document single = policies.find(new Document("_id", "single")).first();
				assertEquals(Arrays.asList(exclusions), single.get("inclusionFilter"));
				assertEquals("exclusion", single.get("filterType"));
			}
			assertEquals("custom", sync.find(new Document("_id", "firstTyped")).first().get("filterType"));
			assertEquals("old", sync.find(new Document("_id", "noType")).first().get("filterType"));
			assertEquals("inclusion", backup.find(new Document("_id", "noType")).first().get("filterType"));
			Document noFilter = backup.find(new Document("_id", "noFilter")).first();
			assertEquals("plain", noFilter.get("policyName"));
			assertFalse(noFilter.containsKey("filterType"));
		} finally {
			server.shutdownNow();
		}
	}
}
