package com.zallavia.pcbd.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.bson.codecs.pojo.annotations.BsonProperty;

/**
 * One stored chunk of a BackUpImage, kept in its chunkFiles list. It is embedded in the image's
 * document and JSON, and unknown JSON fields are skipped on read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChunkFile {

	@BsonProperty("fileName")
	@JsonProperty("fileName")
	private String fileName;

	@BsonProperty("md5Checksum")
	@JsonProperty("md5Checksum")
	private String md5Checksum;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMd5Checksum() {
		return md5Checksum;
	}

	public void setMd5Checksum(String md5Checksum) {
		this.md5Checksum = md5Checksum;
	}

	@Override
	public String toString() {
		return "ChunkFile [fileName=" + fileName + ", md5Checksum=" + md5Checksum + "]";
	}

}
