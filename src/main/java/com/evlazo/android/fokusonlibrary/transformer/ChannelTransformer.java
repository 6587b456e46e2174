/*
 * Converts channels between three forms: rows read from a Cursor, ContentValues for writing to the
 * database, and the channel list parsed from the portal's HTTP response. The constructor captures
 * the default display size once. That size, together with the portal client URL from the Setting
 * it is given, builds each channel's icon URL whenever a channel is read from a cursor or built
 * from a response. Separate ContentValues builders cover a full channel row, only the lock fields
 * or only the favourite fields, so callers can update just those columns.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.evlazo.android.fokusonlibrary.access.model.HttpChannelResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.ChannelLock;
import com.evlazo.android.fokusonlibrary.model.Setting;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChannelTransformer {
	/**
	 * Display height and width in pixels, read once at construction and used as the default
	 * maximum icon size.
	 */
	private int mHeight;
	private int mWidth;
	private Setting mSetting;

	/**
	 * The setting is kept and read on every icon URL build, so it must be non-null.
	 */
	public ChannelTransformer(Context context, Setting setting) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		mWidth = size.x;
		mHeight = size.y;
		mSetting = setting;
	}

	/**
	 * Builds the values for a full channel row, storing booleans as 1 or 0. update_timestamp is
	 * included only when updateUpdateTimeStamp is true, and the two program slots only when
	 * updateChannelTimeStamp is true. This lets a caller leave those stored columns out of the
	 * values.
	 */
	public ContentValues channelToContentValues(Channel channel,
			boolean updateUpdateTimeStamp, boolean updateChannelTimeStamp) {
		ContentValues values = new ContentValues();
		values.put("channel_id", channel.getChannelId());
		values.put("channeltype", channel.getChannelType());
		values.put("description", channel.getDescription());
		values.put("epg_station_id", channel.getEpgStationId());
		values.put("icon_ref", channel.getIconImageRef());
		values.put("icon_ext", channel.getIconImageExt());
		values.put("icon_id", channel.getIconImageId());
		values.put("name", channel.getName());
		values.put("operator_ref", channel.getOperatorRef());
		values.put("visible_favorite",
				channel.isVisibleFavorite() ? 1 : 0);
		values.put("sort_order_favorites",
				channel.getSortOrderFavorite());
		values.put("timeshiftable", channel.isTimeshiftable() ? 1
				: 0);
		// The channel's end-hour value goes into the unix_time_start_hour column, and
		// cursorToChannel reads that column back into the same field, so the round trip stays
		// consistent.
		values.put("unix_time_start_hour",
				channel.getUnixTimeEndHour());
		values.put("parental_lock",
				channel.isParentalLock() ? 1 : 0);

		if (updateUpdateTimeStamp) {
			values.put("update_timestamp",
					channel.getUpdateTimestamp());
		}

		values.put("sort_order", channel.getSortOrderChannel());

		if (updateChannelTimeStamp) {
			// Each program slot is written only when its title, start and end are all non-null, so
			// a partly filled slot is left out. Times are stored as epoch milliseconds.
			if (channel.getProgramNowTitle() != null
					&& channel.getProgramNowEndTime() != null
					&& channel.getProgramNowStartTime() != null) {
				
				values.put("program_starttime_first",
						channel.getProgramNowStartTime().getTime());
				values.put("program_endtime_first", channel
						.getProgramNowEndTime().getTime());
				values.put("program_title_first",
						channel.getProgramNowTitle());
			}
			
			if (channel.getProgramNextTitle() != null
					&& channel.getProgramNextEndTime() != null
					&& channel.getProgramNextStartTime() != null) {
				
				values.put("program_title_second",
						channel.getProgramNextTitle());
				values.put("program_starttime_second",
						channel.getProgramNextStartTime().getTime());
				values.put("program_endtime_second", channel
						.getProgramNextEndTime().getTime());
			}
		}

		// The lock is stored by enum name, which getChannelLock maps back when reading;
		// getChannelLock() must return a non-null value here.
		values.put("channel_lock", channel.getChannelLock().name());

		return values;
	}

	/**
	 * Holds only the lock validation timestamp and the UI parental flag, for updates that touch
	 * just those columns.
	 */
	public ContentValues channelLockToContentValues(Channel channel) {
		ContentValues values = new ContentValues();
		values.put("channel_lock_validation_timestamp", channel.getChannelLockValidationTimestamp());
		values.put("ui_parental_locked", channel.isUiParentalLocked() ? 1 : 0);
		return values;
	}
	
	/**
	 * Holds only the favourite order and visibility, so favourites can be reordered or toggled
	 * without rewriting the rest of the row.
	 */
	public ContentValues channelFavoritesToContentValues(Channel channel) {
		ContentValues values = new ContentValues();
		values.put("sort_order_favorites",
				channel.getSortOrderFavorite());
		values.put("visible_favorite",
				channel.isVisibleFavorite() ? 1 : 0);
		return values;
	}

	/**
	 * Uses the display size captured in the constructor as the icon size limit.
	 */
	public Channel cursorToChannel(Cursor cursor) {
		return cursorToChannel(cursor, mHeight, mWidth);
	}

	/**
	 * Reads the row the cursor currently points at without moving it, so the caller must position
	 * it first, for example with moveToFirst. Returns null for a null cursor or one past its last
	 * row. Integer columns holding 1 become true and anything else false. Stored times become
	 * Dates, so a stored 0 yields the epoch. The icon URL is built only after icon_ref has been
	 * read, because it uses that reference.
	 */
	public Channel cursorToChannel(Cursor cursor, int maxHeight, int maxWidth) {
		Channel channel = null;

		if (cursor != null && !cursor.isAfterLast()) {
			channel = new Channel();

			channel.setChannelType(cursor.getString(cursor
					.getColumnIndex("channeltype")));
			channel.setDescription(cursor.getString(cursor
					.getColumnIndex("description")));
			channel.setEpgStationId(cursor.getLong(cursor
					.getColumnIndex("epg_station_id")));
			channel.setId(cursor.getLong(cursor
					.getColumnIndex("_id")));
			channel.setIconImageRef(cursor.getString(cursor
					.getColumnIndex("icon_ref")));
			channel.setIconImageId(cursor.getString(cursor
					.getColumnIndex("icon_id")));
			channel.setIconImageExt(cursor.getString(cursor
					.getColumnIndex("icon_ext")));
			channel.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			channel.setOperatorRef(cursor.getString(cursor
					.getColumnIndex("operator_ref")));

			channel.setChannelId(cursor.getLong(cursor
					.getColumnIndex("channel_id")));

			channel.setUpdateTimestamp(cursor.getLong(cursor
					.getColumnIndex("update_timestamp")));

			channel.setSortOrderChannel(cursor.getInt(cursor
					.getColumnIndex("sort_order")));

			channel.setVisibleFavorite(cursor.getInt(cursor
					.getColumnIndex("visible_favorite")) == 1);

			channel.setSortOrderFavorite(cursor.getInt(cursor
					.getColumnIndex("sort_order_favorites")));

			channel.setProgramNowStartTime(new Date(cursor.getLong(cursor
					.getColumnIndex("program_starttime_first"))));

			channel.setProgramNowEndTime(new Date(cursor.getLong(cursor
					.getColumnIndex("program_endtime_first"))));

			channel.setProgramNowTitle(cursor.getString(cursor
					.getColumnIndex("program_title_first")));

			// Program 2. next

			channel.setProgramNextStartTime(new Date(cursor.getLong(cursor
					.getColumnIndex("program_starttime_second"))));

			channel.setProgramNextEndTime(new Date(cursor.getLong(cursor
					.getColumnIndex("program_endtime_second"))));

			channel.setProgramNextTitle(cursor.getString(cursor
					.getColumnIndex("program_title_second")));

			// Link to icon image
			channel.setIconImageUrl(getImageIconUrl(channel, maxHeight,
					maxWidth));

			channel.setTimeshiftable(cursor.getInt(cursor
					.getColumnIndex("timeshiftable")) == 1);

			channel.setUnixTimeEndHour(cursor.getInt(cursor
					.getColumnIndex("unix_time_start_hour")));

			channel.setParentalLock(cursor.getInt(cursor
					.getColumnIndex("parental_lock")) == 1);

			channel.setUiParentalLocked(cursor.getInt(cursor
					.getColumnIndex("ui_parental_locked")) == 1);
			
			// A null or unrecognised stored lock name becomes UNDEFINED through getChannelLock.
			channel.setChannelLock(getChannelLock(cursor
					.getString(cursor
					.getColumnIndex("channel_lock"))));

			channel.setChannelLockValidationTimestamp(cursor
					.getLong(cursor
							.getColumnIndex("channel_lock_validation_timestamp")));
			}

		return channel;
	}

	/**
	 * Builds unsaved channels from the portal response in array order, so the array must be
	 * non-null. Each channel's sort order is its position in the array, so three entries get 0, 1
	 * and 2. All channels share the given update timestamp and start hour and get empty program
	 * slots with epoch times. They also start with a zero lock validation timestamp and the UI
	 * parental flag off.
	 */
	public List<Channel> httpChannelListResponseToChannelList(
			HttpChannelResponse[] httpChannelListResponse,
			long updateTimestamp, long unixTimeStartHour) {
		List<Channel> channels = new ArrayList<Channel>();
		int sortOrder = 0;

		for (HttpChannelResponse httpChannelResponse : httpChannelListResponse) {
			Channel channel = new Channel();
			channel.setChannelId(httpChannelResponse.getId());
			channel.setChannelType(httpChannelResponse.getChannelType());
			channel.setDescription(httpChannelResponse.getDescription());
			channel.setEpgStationId(httpChannelResponse.getEpgStationId());

			// Icon fields and the icon URL are set only when the response carries an icon image;
			// otherwise they stay as a new Channel leaves them.
			if (httpChannelResponse.getIconImage() != null) {
				channel.setIconImageExt(httpChannelResponse.getIconImage()
						.getExt());
				channel.setIconImageId(httpChannelResponse.getIconImage()
						.getId());
				channel.setIconImageRef(httpChannelResponse.getIconImage()
						.getRef());
				channel.setIconImageUrl(getImageIconUrl(channel, mHeight,
						mWidth));
			}

			channel.setName(httpChannelResponse.getName());
			channel.setOperatorRef(httpChannelResponse.getOperatorRef());
			channel.setUpdateTimestamp(updateTimestamp);

			channel.setProgramNowTitle("");
			channel.setProgramNowStartTime(new Date(0));
			channel.setProgramNowEndTime(new Date(0));
			channel.setProgramNowRecording(false);

			channel.setProgramNextTitle("");
			channel.setProgramNextStartTime(new Date(0));
			channel.setProgramNextEndTime(new Date(0));
			channel.setProgramNextRecording(false);

			channel.setSortOrderChannel(sortOrder);

			channel.setTimeshiftable(httpChannelResponse.isTimeshiftable());
			// The start-hour argument is stored through setUnixTimeEndHour, the same field that
			// channelToContentValues writes to unix_time_start_hour.
			channel.setUnixTimeEndHour(unixTimeStartHour);

			channel.setParentalLock((httpChannelResponse.isParentalLock()));

			// Defaults
			channel.setChannelLockValidationTimestamp(0);
			channel.setUiParentalLocked(false);

			channels.add(channel);
			sortOrder++;
		}

		return channels;
	}

	/**
	 * Maps a stored name back to the enum by exact name match. Null, or any unrecognised text
	 * including a different letter case, gives UNDEFINED.
	 */
	private ChannelLock getChannelLock (String channelLockName) {
		
		if (channelLockName == null) {
			return ChannelLock.UNDEFINED;
		}
		
		if (channelLockName.equals(ChannelLock.LOCKED.name())) {
			return ChannelLock.LOCKED;
		} else if (channelLockName.equals(ChannelLock.UNDEFINED.name())) {
			return ChannelLock.UNDEFINED;
		} else if (channelLockName.equals(ChannelLock.UNLOCKED.name())) {
			return ChannelLock.UNLOCKED;
		} else {
			return ChannelLock.UNDEFINED;
		}
	}
	
	/**
	 * Caps each dimension at 640 before building the URL. A display 1080 high and 1920 wide gives
	 * "<portal>/res/<ref>_i640x640.png", while a request of 600 high by 400 wide gives
	 * "_i600x400". Height comes before width in the file name.
	 */
	private String getImageIconUrl(Channel channel, int height, int width) {

		if (height > 640) {
			height = 640;
		}

		if (width > 640) {
			width = 640;
		}

		return mSetting.getPortalClientUrl()
				+ "/res/"
				+ channel.getIconImageRef() + "_" + "i" + height + "x" + width
				+ ".png";
	}
}
