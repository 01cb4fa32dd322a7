package com.zallavia.pcbd.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;

import de.bwaldvogel.mongo.MongoServer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import mongo.MongoStandIn;

import org.bson.types.ObjectId;
import org.junit.Test;
import org.mongodb.morphia.Datastore;
import org.mongodb.morphia.Morphia;

public class BackUpImageTest {

	static BackUpImage image(boolean folder, String devicePath, String fileName, String md5Checksum) {
		BackUpImage image = new BackUpImage();
		image.setFolder(folder);
		image.setDevicePath(devicePath);
		image.setFileName(fileName);
		image.setMd5Checksum(md5Checksum);
		return image;
	}

	@Test
	public void identityRestsOnFolderDevicePathFileNameAndMd5() {
		BackUpImage first = image(false, "/home/ann", "a.txt", "c1");
		first.setId(new ObjectId());
		first.setSize(10);
		first.setStatus("done");
		BackUpImage second = image(false, "/home/ann", "a.txt", "c1");
		second.setSize(99);
		second.setfSPath("/other");
		second.setPresent(true);
		second.setChunkFiles(null);

		assertEquals(first, second);
		assertEquals(first.hashCode(), second.hashCode());
		assertEquals(1, new HashSet<BackUpImage>(Arrays.asList(first, second)).size());

		assertNotEquals(first, image(true, "/home/ann", "a.txt", "c1"));
		assertNotEquals(first, image(false, "/home/bob", "a.txt", "c1"));
		assertNotEquals(first, image(false, "/home/ann", "b.txt", "c1"));
		assertNotEquals(first, image(false, "/home/ann", "a.txt", "c2"));
		assertNotEquals(first, null);
	}

	@Test
	public void jsonReadsUnknownKeysAndWritesFieldsUnderTheirNames() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		BackUpImage read = mapper.readValue("{\"fSPath\":\"/home/ann/a.txt\",\"md5Checksum\":\"c1\",\"unknownKey\":1,"
				+ "\"chunkFiles\":[{\"fileName\":\"a.txt.0\",\"md5Checksum\":\"k0\"}]}", BackUpImage.class);

		assertEquals("/home/ann/a.txt", read.getfSPath());
		assertEquals("c1", read.getMd5Checksum());
		assertEquals(1, read.getChunkFiles().size());
		assertEquals("a.txt.0", read.getChunkFiles().get(0).getFileName());
		assertEquals("k0", read.getChunkFiles().get(0).getMd5Checksum());

		JsonNode written = mapper.readTree(mapper.writeValueAsString(read));
		assertEquals("/home/ann/a.txt", written.get("fSPath").asText());
		assertEquals("c1", written.get("md5Checksum").asText());
		assertEquals("a.txt.0", written.get("chunkFiles").get(0).get("fileName").asText());
		assertEquals("k0", written.get("chunkFiles").get(0).get("md5Checksum").asText());
	}

	@Test
	public void morphiaStoresFieldsUnderTheirNamesAndLoadsBackEqual() throws Exception {
		MongoServer server = MongoStandIn.start(0, "ann", "secret");
		try (MongoClient client = new MongoClient(new MongoClientURI(
				"mongodb://ann:secret@127.0.0.1:" + server.getLocalAddress().getPort() + "/zallavia001"))) {
			BackUpImage saved = image(false, "/home/ann", "big.iso", "c2");
			saved.setfSPath("/home/ann/big.iso");
			ChunkFile chunk = new ChunkFile();
			chunk.setFileName("big.iso.0");
			saved.getChunkFiles().add(chunk);
			Datastore datastore = new Morphia().createDatastore(client, "zallavia001");
			datastore.save(saved);

			assertNotNull(saved.getId());
			DBObject stored = datastore.getCollection(BackUpImage.class).findOne();
			assertEquals(saved.getId(), stored.get("_id"));
			assertEquals("/home/ann/big.iso", stored.get("fSPath"));
			assertEquals("c2", stored.get("md5Checksum"));
			assertEquals("big.iso.0", ((BasicDBObject) ((List<?>) stored.get("chunkFiles")).get(0)).get("fileName"));

			BackUpImage loaded = datastore.get(BackUpImage.class, saved.getId());
			assertEquals(saved, loaded);
			assertEquals("big.iso.0", loaded.getChunkFiles().get(0).getFileName());
		} finally {
			server.shutdownNow();
		}
	}
}
