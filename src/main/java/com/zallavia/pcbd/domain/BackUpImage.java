/*
 * A mutable record for one backed-up file or folder, mapped to MongoDB through Morphia's @Id and
 * BSON property annotations and to JSON through Jackson. Equality and hashing use only the folder
 * flag, device path, file name and MD5 checksum. Two entries that differ in id, sizes, timestamps,
 * owner or storage location therefore compare equal and collapse into one element of a hash set or
 * map. Chunk pieces are held in a list that starts empty, and every other member is a plain getter
 * or setter.
 */
package com.zallavia.pcbd.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.bson.codecs.pojo.annotations.BsonProperty;
import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Id;

/**
 * Properties in incoming JSON with no matching member are dropped instead of failing
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackUpImage {

	/**
	 * The stored document id; it takes no part in equals or hashCode.
	 */
	@Id
	private ObjectId id;

	@BsonProperty("lastServerModifiedTime")
	@JsonProperty("lastServerModifiedTime")
	private long lastServerModifiedTime;

	@BsonProperty("lastClientModifiedTime")
	@JsonProperty("lastClientModifiedTime")
	private long lastClientModifiedTime;

	@BsonProperty("md5Checksum")
	@JsonProperty("md5Checksum")
	private String md5Checksum;

	/**
	 * Starts at 0 until set; it is kept apart from sizeInBytes below, which also starts at 0.
	 */
	@BsonProperty("size")
	@JsonProperty("size")
	private long size = 0;

	/**
	 * Unlike their neighbours, these two annotations give no explicit name, so the mapped key
	 * comes from each library's default naming.
	 */
	@BsonProperty
	@JsonProperty
	private String fSPath;

	@BsonProperty
	@JsonProperty
	private boolean folder = false;

	@BsonProperty("present")
	@JsonProperty("present")
	private boolean present = false;

	/**
	 * Members from here on have no annotations; Jackson still picks them up through the public
	 * getters and setters under the default names.
	 */
	private boolean baseBackup = false;

	private String status;

	private String userName;

	private boolean externalStorage = false;

	@BsonProperty("fileName")
	@JsonProperty("fileName")
	private String fileName;

	@BsonProperty("devicePath")
	@JsonProperty("devicePath")
	private String devicePath;

	@BsonProperty("storagePlace")
	@JsonProperty("storagePlace")
	private String storagePlace;

	private String deviceUUID;

	private String gatewayName;

	private String containerName;

	private String containerType;

	private long lastCloudUploadedTime;

	private long accessTime;

	private boolean compressed;

	private long sizeInBytes = 0;

	/**
	 * Starts as an empty list, so a fresh object never returns null from getChunkFiles unless
	 * setChunkFiles is later given null.
	 */
	@BsonProperty("chunkFiles")
	@JsonProperty("chunkFiles")
	private List<ChunkFile> chunkFiles =new ArrayList<ChunkFile>() ;
	
	/**
	 * @return the lastCloudUploadedTime
	 */
	public long getLastCloudUploadedTime() {
		return lastCloudUploadedTime;
	}

	/**
	 * @param lastCloudUploadedTime
	 *            the lastCloudUploadedTime to set
	 */
	public void setLastCloudUploadedTime(long lastCloudUploadedTime) {
		this.lastCloudUploadedTime = lastCloudUploadedTime;
	}

	/**
	 * @return the gatewayName
	 */
	public String getGatewayName() {
		return gatewayName;
	}

	/**
	 * @param gatewayName
	 *            the gatewayName to set
	 */
	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}

	/**
	 * @return the compressed
	 */
	public boolean isCompressed() {
		return compressed;
	}

	/**
	 * @param compressed
	 *            the compressed to set
	 */
	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDevicePath() {
		return devicePath;
	}

	public void setDevicePath(String devicePath) {
		this.devicePath = devicePath;
	}

	/**
	 * @return the id
	 */
	public ObjectId getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(ObjectId id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder needs odd numbers: it starts from 19 and multiplies by 31 before adding
		// each value. It hashes the same four values that equals compares, which keeps equal
		// objects at equal hash codes; adding a field to one method without the other breaks
		// hash-based collections.
		return (new HashCodeBuilder(19, 31).append(folder)
				.append(getDevicePath()).append(getFileName())
				.append(md5Checksum).toHashCode());
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}

		// check for type - do not use getClass to allow subclasses
		if (!(obj instanceof BackUpImage)) {
			return false;
		}

		// The cast is safe after the instanceof test, and a subclass instance can compare equal to
		// a BackUpImage.
		BackUpImage backUpImage = (BackUpImage) obj;

		// EqualsBuilder compares the values null-safely, so two entries whose file names are both
		// null match on that value; it reads through the getters, which return the same fields
		// hashCode uses.
		return new EqualsBuilder()
				.append(this.isFolder(), backUpImage.isFolder())
				.append(this.getDevicePath(), backUpImage.getDevicePath())
				.append(this.getFileName(), backUpImage.getFileName())
				.append(this.getMd5Checksum(), backUpImage.getMd5Checksum())
				.isEquals();
	}

	public String getfSPath() {
		return fSPath;
	}

	/**
	 * @param fSPath
	 *            the fSPath to set
	 */
	public void setfSPath(String fSPath) {
		this.fSPath = fSPath;
	}

	/**
	 * @return the present
	 */
	public boolean isPresent() {
		return present;
	}

	/**
	 * @param present
	 *            the present to set
	 */
	public void setPresent(boolean present) {
		this.present = present;
	}

	/**
	 * @return the folder
	 */
	public boolean isFolder() {
		return folder;
	}

	/**
	 * @param folder
	 *            the folder to set
	 */
	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	/**
	 * @return the externalStorage
	 */
	public boolean isExternalStorage() {
		return externalStorage;
	}

	/**
	 * @param externalStorage
	 *            the externalStorage to set
	 */
	public void setExternalStorage(boolean externalStorage) {
		this.externalStorage = externalStorage;
	}

	/**
	 * @return the lastServerModifiedTime
	 */
	public long getLastServerModifiedTime() {
		return lastServerModifiedTime;
	}

	/**
	 * @param lastServerModifiedTime
	 *            the lastServerModifiedTime to set
	 */
	public void setLastServerModifiedTime(long lastServerModifiedTime) {
		this.lastServerModifiedTime = lastServerModifiedTime;
	}

	/**
	 * @return the lastClientModifiedTime
	 */
	public long getLastClientModifiedTime() {
		return lastClientModifiedTime;
	}

	/**
	 * @param lastClientModifiedTime
	 *            the lastClientModifiedTime to set
	 */
	public void setLastClientModifiedTime(long lastClientModifiedTime) {
		this.lastClientModifiedTime = lastClientModifiedTime;
	}

	/**
	 * @return the md5Checksum
	 */
	public String getMd5Checksum() {
		return md5Checksum;
	}

	/**
	 * @param md5Checksum
	 *            the md5Checksum to set
	 */
	public void setMd5Checksum(String md5Checksum) {
		this.md5Checksum = md5Checksum;
	}

	/**
	 * @return the size
	 */
	public long getSize() {
		return size;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(long size) {
		this.size = size;
	}

	public boolean isBaseBackup() {
		return baseBackup;
	}

	public void setBaseBackup(boolean baseBackup) {
		this.baseBackup = baseBackup;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getStoragePlace() {
		return storagePlace;
	}

	public void setStoragePlace(String storagePlace) {
		this.storagePlace = storagePlace;
	}

	public String getContainerName() {
		return containerName;
	}

	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}

	public String getContainerType() {
		return containerType;
	}

	public void setContainerType(String containerType) {
		this.containerType = containerType;
	}

	public long getAccessTime() {
		return accessTime;
	}

	public void setAccessTime(long accessTime) {
		this.accessTime = accessTime;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

	public long getSizeInBytes() {
		return sizeInBytes;
	}

	public void setSizeInBytes(long sizeInBytes) {
		this.sizeInBytes = sizeInBytes;
	}
	

	/**
	 * @return the chunkFiles
	 */
	public List<ChunkFile> getChunkFiles() {
		// Returns the held list itself, so adding to or removing from it changes this object's
		// chunks directly.
		return chunkFiles;
	}

	/**
	 * @param chunkFiles the chunkFiles to set
	 */
	public void setChunkFiles(List<ChunkFile> chunkFiles) {
		// Stores the given reference as is, null included, so later changes to the caller's list
		// show up here.
		this.chunkFiles = chunkFiles;
	}

	@Override
	public String toString() {
		// Lists every member, including chunkFiles through the list's own toString, which prints
		// each ChunkFile with its toString.
		return "BackUpImage [id=" + id + ", lastServerModifiedTime=" + lastServerModifiedTime
				+ ", lastClientModifiedTime=" + lastClientModifiedTime + ", md5Checksum=" + md5Checksum + ", size="
				+ size + ", fSPath=" + fSPath + ", folder=" + folder + ", present=" + present + ", baseBackup="
				+ baseBackup + ", status=" + status + ", userName=" + userName + ", externalStorage=" + externalStorage
				+ ", fileName=" + fileName + ", devicePath=" + devicePath + ", storagePlace=" + storagePlace
				+ ", deviceUUID=" + deviceUUID + ", gatewayName=" + gatewayName + ", containerName=" + containerName
				+ ", containerType=" + containerType + ", lastCloudUploadedTime=" + lastCloudUploadedTime
				+ ", accessTime=" + accessTime + ", compressed=" + compressed + ", sizeInBytes=" + sizeInBytes
				+ ", chunkFiles=" + chunkFiles + "]";
	}

}
