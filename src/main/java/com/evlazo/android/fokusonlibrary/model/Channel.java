/*
 * Serializable value object for a TV channel. It holds identity and icon data, sort orders, the
 * current and next programme with titles, start and end times and recording flags, and parental
 * and channel lock state. Every field has a plain getter and setter that assigns or returns it
 * with no checks or side effects. equals and hashCode work on a fixed subset of fields, so
 * programme, favorite, timeshift and lock data can change freely without moving a channel in a
 * hash set. toString prints every field.
 */
package com.evlazo.android.fokusonlibrary.model;

import java.io.Serializable;
import java.util.Date;

public class Channel implements Serializable {

	/**
	 * Java serialization checks this version when reading a stream. Changing it makes previously
	 * serialized channels fail to deserialize with InvalidClassException; keeping it lets added or
	 * removed fields still load.
	 */
	private static final long serialVersionUID = 5995249918636191725L;

	private String operatorRef;
	private String channelType;
	private String description;
	/**
	 * epgStationId, id and channelId are three separate longs, and equals requires all three to
	 * match.
	 */
	private long epgStationId;
	private String name;
	private long id;
	/**
	 * The four icon fields are independent strings; nothing in this class derives the URL from the
	 * id, ref or extension.
	 */
	private String iconImageId;
	private String iconImageRef;
	private String iconImageExt;
	private String iconImageUrl;
	private long channelId;
	private int sortOrderChannel;

	/**
	 * Starts at 0 and is compared by equals, so two otherwise identical channels with different
	 * update timestamps are unequal.
	 */
	private long updateTimestamp = 0;
	/**
	 * Favorite order and visibility are not compared, so reordering favorites never changes which
	 * channels count as equal.
	 */
	private int sortOrderFavorite;
	private boolean visibleFavorite = true;
	private String programNowTitle;
	private Date programNowStartTime;
	private Date programNowEndTime;
	private boolean programNowRecording = false;

	private String programNextTitle;
	private Date programNextStartTime;
	private Date programNextEndTime;
	private boolean programNextRecording = false;

	/**
	 * Timeshiftable defaults to true, while the recording and lock flags below start false.
	 */
	private boolean timeshiftable = true;
	private long unixTimeEndHour= 0;

	private boolean parentalLock = false;
	/**
	 * Starts as ChannelLock.UNDEFINED rather than null, so getChannelLock returns a value until a
	 * caller explicitly sets null.
	 */
	private ChannelLock channelLock = ChannelLock.UNDEFINED;
	/**
	 * No method in this class reads channelLock, its validation timestamp, parentalLock or
	 * uiParentalLocked together; they are stored independently.
	 */
	private long channelLockValidationTimestamp = 0;
	private boolean uiParentalLocked = false;

	public String getOperatorRef() {
		return operatorRef;
	}
	public void setOperatorRef(String operatorRef) {
		this.operatorRef = operatorRef;
	}
	public String getChannelType() {
		return channelType;
	}
	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public long getEpgStationId() {
		return epgStationId;
	}
	/**
	 * The parameter is named id, but it sets epgStationId, not the id field.
	 */
	public void setEpgStationId(long id) {
		this.epgStationId = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getIconImageId() {
		return iconImageId;
	}
	public void setIconImageId(String iconImageId) {
		this.iconImageId = iconImageId;
	}
	public long getChannelId() {
		return channelId;
	}
	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}
	public String getIconImageRef() {
		return iconImageRef;
	}
	public void setIconImageRef(String iconImageRef) {
		this.iconImageRef = iconImageRef;
	}
	public String getIconImageExt() {
		return iconImageExt;
	}
	public void setIconImageExt(String iconImageExt) {
		this.iconImageExt = iconImageExt;
	}
	public long getUpdateTimestamp() {
		return updateTimestamp;
	}
	public void setUpdateTimestamp(long updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}
	public int getSortOrderChannel() {
		return sortOrderChannel;
	}
	/**
	 * sortOrderChannel feeds equals and hashCode, so moving a channel changes its hash; remove it
	 * from any hash-based collection before changing it.
	 */
	public void setSortOrderChannel(int sortOrderChannel) {
		this.sortOrderChannel = sortOrderChannel;
	}
	public int getSortOrderFavorite() {
		return sortOrderFavorite;
	}
	public void setSortOrderFavorite(int sortOrderFavorite) {
		this.sortOrderFavorite = sortOrderFavorite;
	}
	public boolean isVisibleFavorite() {
		return visibleFavorite;
	}
	public void setVisibleFavorite(boolean visibleFavorite) {
		this.visibleFavorite = visibleFavorite;
	}
	public String getIconImageUrl() {
		return iconImageUrl;
	}
	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}
	public String getProgramNowTitle() {
		return programNowTitle;
	}
	public void setProgramNowTitle(String programNowTitle) {
		this.programNowTitle = programNowTitle;
	}
	public Date getProgramNowStartTime() {
		return programNowStartTime;
	}
	/**
	 * The Date is stored by reference, and the getter returns that same object, so mutating it
	 * later changes this channel too. The same holds for the other three programme Date setters.
	 */
	public void setProgramNowStartTime(Date programNowStartTime) {
		this.programNowStartTime = programNowStartTime;
	}
	public String getProgramNextTitle() {
		return programNextTitle;
	}
	public void setProgramNextTitle(String programNextTitle) {
		this.programNextTitle = programNextTitle;
	}
	public Date getProgramNextStartTime() {
		return programNextStartTime;
	}
	public void setProgramNextStartTime(Date programNextStartTime) {
		this.programNextStartTime = programNextStartTime;
	}
	public Date getProgramNowEndTime() {
		return programNowEndTime;
	}
	public void setProgramNowEndTime(Date programNowEndTime) {
		this.programNowEndTime = programNowEndTime;
	}
	public Date getProgramNextEndTime() {
		return programNextEndTime;
	}
	public void setProgramNextEndTime(Date programNextEndTime) {
		this.programNextEndTime = programNextEndTime;
	}
	public boolean isProgramNowRecording() {
		return programNowRecording;
	}
	public void setProgramNowRecording(boolean programNowRecording) {
		this.programNowRecording = programNowRecording;
	}
	public boolean isProgramNextRecording() {
		return programNextRecording;
	}
	public void setProgramNextRecording(boolean programNextRecording) {
		this.programNextRecording = programNextRecording;
	}
	public boolean isTimeshiftable() {
		return timeshiftable;
	}
	public void setTimeshiftable(boolean timeshiftable) {
		this.timeshiftable = timeshiftable;
	}
	public long getUnixTimeEndHour() {
		return unixTimeEndHour;
	}
	public void setUnixTimeEndHour(long unixTimeEndHour) {
		this.unixTimeEndHour = unixTimeEndHour;
	}
	public boolean isParentalLock() {
		return parentalLock;
	}
	public void setParentalLock(boolean parentalLock) {
		this.parentalLock = parentalLock;
	}

	public ChannelLock getChannelLock() {
		return channelLock;
	}

	public void setChannelLock(ChannelLock channelLock) {
		this.channelLock = channelLock;
	}

	public long getChannelLockValidationTimestamp() {
		return channelLockValidationTimestamp;
	}

	public void setChannelLockValidationTimestamp(long channelLockValidationTimestamp) {
		this.channelLockValidationTimestamp = channelLockValidationTimestamp;
	}

	public boolean isUiParentalLocked() {
		return uiParentalLocked;
	}

	public void setUiParentalLocked(boolean uiParentalLocked) {
		this.uiParentalLocked = uiParentalLocked;
	}

	@Override
	public String toString() {
		return "Channel{" +
				"operatorRef='" + operatorRef + '\'' +
				", channelType='" + channelType + '\'' +
				", description='" + description + '\'' +
				", epgStationId=" + epgStationId +
				", name='" + name + '\'' +
				", id=" + id +
				", iconImageRef='" + iconImageRef + '\'' +
				", iconImageId='" + iconImageId + '\'' +
				", iconImageExt='" + iconImageExt + '\'' +
				", iconImageUrl='" + iconImageUrl + '\'' +
				", channelId=" + channelId +
				", updateTimestamp=" + updateTimestamp +
				", sortOrderChannel=" + sortOrderChannel +
				", sortOrderFavorite=" + sortOrderFavorite +
				", visibleFavorite=" + visibleFavorite +
				", programNowTitle='" + programNowTitle + '\'' +
				", programNowStartTime=" + programNowStartTime +
				", programNowEndTime=" + programNowEndTime +
				", programNowRecording=" + programNowRecording +
				", programNextTitle='" + programNextTitle + '\'' +
				", programNextStartTime=" + programNextStartTime +
				", programNextEndTime=" + programNextEndTime +
				", programNextRecording=" + programNextRecording +
				", timeshiftable=" + timeshiftable +
				", unixTimeEndHour=" + unixTimeEndHour +
				", parentalLock=" + parentalLock +
				", channelLock=" + channelLock +
				", channelLockValidationTimestamp=" + channelLockValidationTimestamp +
				", uiParentalLocked=" + uiParentalLocked +
				'}';
	}

	/**
	 * Hashes channelId, channelType, description, epgStationId, the four icon fields, id, name,
	 * operatorRef, sortOrderChannel and updateTimestamp, the fields that equals compares. If any
	 * of these changes while the channel is a key in a hash-based collection, the channel can no
	 * longer be found there.
	 */
	@Override
	public int hashCode() {
		// Starts at 1 and applies result = 31 * result + fieldHash for each field in turn; int
		// overflow wraps silently and is harmless here.
		final int prime = 31;
		int result = 1;
		// A long folds to int by XORing its high 32 bits into its low ones. For example, channelId
		// 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, which casts to 3, so result becomes
		// 31 * 1 + 3 = 34.
		result = prime * result
				+ (int) (channelId ^ (channelId >>> 32));
		// A null string contributes 0, which agrees with equals treating two nulls as a match.
		result = prime * result + ((channelType == null) ? 0 : channelType.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + (int) (epgStationId ^ (epgStationId >>> 32));
		result = prime * result + ((iconImageExt == null) ? 0 : iconImageExt.hashCode());
		result = prime * result + ((iconImageId == null) ? 0 : iconImageId.hashCode());
		result = prime * result + ((iconImageRef == null) ? 0 : iconImageRef.hashCode());
		result = prime * result + ((iconImageUrl == null) ? 0 : iconImageUrl.hashCode());
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((operatorRef == null) ? 0 : operatorRef.hashCode());
		// An int field is added directly, with no folding.
		result = prime * result + sortOrderChannel;
		result = prime * result + (int) (updateTimestamp ^ (updateTimestamp >>> 32));
		return result;
	}

	/**
	 * Equal only for the same concrete class with matching channelId, channelType, description,
	 * epgStationId, icon fields, id, name, operatorRef, sortOrderChannel and updateTimestamp.
	 * Programme titles and times, recording flags, favorite order and visibility, timeshift, end
	 * hour and all lock fields are ignored, so two channels that differ only in these compare
	 * equal. Any field added here must also go into hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;

		Channel other = (Channel) obj;
		// Fields are checked in the same order hashCode mixes them, and the first mismatch returns
		// false.
		if (this.channelId != other.channelId) {
			return false;
		}
		// Each string comparison is null-safe: both null counts as a match, and exactly one null
		// fails.
		if (this.channelType == null) {
			if (other.channelType != null) {
				return false;
			}
		} else if (!channelType.equals(other.channelType)) {
			return false;
		}
		if (this.description == null) {
			if (other.description != null) {
				return false;
			}
		} else if (!description.equals(other.description)) {
			return false;
		}
		if (this.epgStationId != other.epgStationId) {
			return false;
		}
		if (this.iconImageExt == null) {
			if (other.iconImageExt != null) {
				return false;
			}
		} else if (!this.iconImageExt.equals(other.iconImageExt)) {
			return false;
		}
		if (this.iconImageId == null) {
			if (other.iconImageId != null) {
				return false;
			}
		} else if (!iconImageId.equals(other.iconImageId)) {
			return false;
		}
		if (this.iconImageRef == null) {
			if (other.iconImageRef != null) {
				return false;
			}
		} else if (!iconImageRef.equals(other.iconImageRef)) {
			return false;
		}
		if (this.iconImageUrl == null) {
			if (other.iconImageUrl != null) {
				return false;
			}
		} else if (!iconImageUrl.equals(other.iconImageUrl)) {
			return false;
		}
		if (this.id != other.id) {
			return false;
		}
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (this.operatorRef == null) {
			if (other.operatorRef != null) {
				return false;
			}
		} else if (!this.operatorRef.equals(other.operatorRef)) {
			return false;
		}
		if (this.sortOrderChannel != other.sortOrderChannel) {
			return false;
		}
		// Reaching true means all thirteen compared fields matched.
		if (this.updateTimestamp != other.updateTimestamp) {
			return false;
		}
		return true;
	}

	/**
	 * Static accessor returning the same value as serialVersionUID.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
