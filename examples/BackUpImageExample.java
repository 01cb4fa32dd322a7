import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.ChunkFile;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.mongodb.morphia.Datastore;
import org.mongodb.morphia.Morphia;

/**
 * A caller of BackUpImage: identity in a HashSet, JSON through Jackson, and storage through
 * Morphia. args[0] is the MongoDB URI.
 */
public class BackUpImageExample {

	public static void main(String[] args) throws Exception {
		BackUpImage first = image("a.txt", "c1");
		BackUpImage same = image("a.txt", "c1");
		same.setStatus("uploaded");
		BackUpImage chunked = image("big.iso", "c2");
		ChunkFile chunk = new ChunkFile();
		chunk.setFileName("big.iso.0");
		chunk.setMd5Checksum("k0");
		chunked.getChunkFiles().add(chunk);

		Set<BackUpImage> distinct = new HashSet<BackUpImage>(Arrays.asList(first, same, chunked));
		System.out.println("distinct images: " + distinct.size());

		ObjectMapper mapper = new ObjectMapper();
		System.out.println("JSON: " + mapper.writeValueAsString(chunked));
		System.out.println("read: " + mapper.readValue(
				"{\"fileName\":\"b.txt\",\"md5Checksum\":\"c3\",\"unknownKey\":true}", BackUpImage.class));

		MongoClient mongoClient = new MongoClient(new MongoClientURI(args[0]));
		Datastore datastore = new Morphia().createDatastore(mongoClient, "zallavia001");
		for (BackUpImage image : distinct) {
			datastore.save(image);
		}
		System.out.println("loaded: " + datastore.get(BackUpImage.class, chunked.getId()));
		mongoClient.close();
	}

	private static BackUpImage image(String fileName, String md5Checksum) {
		BackUpImage image = new BackUpImage();
		image.setDevicePath("/home/ann");
		image.setFileName(fileName);
		image.setMd5Checksum(md5Checksum);
		return image;
	}
}
