/*
 * Moves statistics data between forms. It converts StatisticEvent objects to and from rows of an
 * events table, and it turns a server properties response into a StatisticSystemProperty. The
 * event writer and reader use the same literal column names, with allow_submission stored as 1 or
 * 0 and read back as true only for 1.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.access.model.HttpStatisticsPropertiesResponse;
import com.evlazo.android.fokusonlibrary.model.StatisticEvent;
import com.evlazo.android.fokusonlibrary.model.StatisticSystemProperty;

public class StatisticsTransformer {

    /**
     * _id is not put here; only cursorToStatisticEvents reads it back.
     */
    public ContentValues statisticEventToContentValues(StatisticEvent statisticEvent) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("allow_submission", statisticEvent.isAllowSubmission() ? 1 : 0);
        contentValues.put("duration", statisticEvent.getDuration());
        contentValues.put("extra", statisticEvent.getExtra());
        contentValues.put("name", statisticEvent.getName());
        contentValues.put("ref", statisticEvent.getRef());
        contentValues.put("time", statisticEvent.getTime());
        contentValues.put("type", statisticEvent.getType());
        contentValues.put("update_timestamp", statisticEvent.getUpdateTimestamp());

        return contentValues;
    }

    /**
     * Reads one event from the cursor's current row; the caller positions and iterates the cursor,
     * since this method never moves it.
     */
    public StatisticEvent cursorToStatisticEvents (Cursor c){

        StatisticEvent statisticEvent = new StatisticEvent();

        statisticEvent.setAllowSubmission(c.getInt(c.getColumnIndex("allow_submission")) == 1);
        statisticEvent.setDuration(c.getLong(c.getColumnIndex("duration")));
        statisticEvent.setExtra(c.getString(c.getColumnIndex("extra")));
        statisticEvent.setId(c.getLong(c.getColumnIndex("_id")));
        statisticEvent.setName(c.getString(c.getColumnIndex("name")));
        statisticEvent.setRef(c.getString(c.getColumnIndex("ref")));
        statisticEvent.setTime(c.getString(c.getColumnIndex("time")));
        statisticEvent.setType(c.getString(c.getColumnIndex("type")));
        statisticEvent.setUpdateTimestamp(c.getLong(c.getColumnIndex("update_timestamp")));

        return statisticEvent;
    }
    
    /**
     * Copies the activated flag, millis and url from the response's nested Value. That Value is
     * fetched once and reused for all three getters.
     */
    public StatisticSystemProperty HttpStatisticsPropertiesResponseToStatisticProperty(HttpStatisticsPropertiesResponse httpStatisticsPropertiesResponse) {
        HttpStatisticsPropertiesResponse.Value value = httpStatisticsPropertiesResponse.getValue();
        StatisticSystemProperty statisticSystemProperty = new StatisticSystemProperty();
        statisticSystemProperty.setActivated(value.isActivated());
        statisticSystemProperty.setMillis(value.getMillis());
        statisticSystemProperty.setUrl(value.getUrl());
        
        return statisticSystemProperty;
    }
}
