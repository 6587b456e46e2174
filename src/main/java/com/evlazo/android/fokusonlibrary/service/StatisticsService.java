/*
 * Stores statistic events in a content provider and keeps the statistics settings as system
 * properties. Events are read back through StatisticsTransformer and inserted with the id taken
 * from the returned row URI. They are deleted either all at once or one id at a time. The settings
 * (activated flag, minimum interval, URL, batch size) are written and read through
 * SystemPropertyService using the context given to the constructor, with the class constants as
 * fallbacks. A helper also turns product operator refs into a bracketed, comma-separated string.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractStatistics;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.StatisticEvent;
import com.evlazo.android.fokusonlibrary.model.StatisticSystemProperty;
import com.evlazo.android.fokusonlibrary.transformer.StatisticsTransformer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/******************************************************************************************
 *
 * StatisticsService
 *              Used for handling statistics values
 *
 *
 */
public class StatisticsService extends BaseService
{
    /**
     * Used only by the property methods; the event methods take their own context argument.
     */
    private Context mContext;

    /**
     * Fallbacks for getStatisticProperty when a key has no stored value or its text cannot be
     * parsed.
     */
    public static final boolean DEFAULT_VALUE_ACTIVATED     = false;
    public static final String DEFAULT_VALUE_URL            = "";
    // 5 minutes
    public static final long DEFAULT_VALUE_MILLIS           = 300000L;
    public static final int DEFAULT_VALUE_BATCH_SIZE        = 10;

    private static final String TAG = StatisticsService.class.getSimpleName();

    public StatisticsService(Context context)
    {
        mContext = context;
    }

    /**
     * Queries the statistics provider with no selection or sort order and converts each row in
     * cursor order into a StatisticEvent.
     */
    public List<StatisticEvent> getStatisticEvents(Context context, int batchSize)
    {
        Cursor cursor =
                context.getContentResolver().query(ContentProviderContractStatistics.CONTENT_URI, ContentProviderContractStatistics.PROJECTION, null, null, null);

        StatisticsTransformer transformer = new StatisticsTransformer();

        List<StatisticEvent> statisticEvents = new ArrayList<StatisticEvent>();
        // The cursor starts before the first row, so the first moveToNext lands on row 0; an empty
        // result gives an empty list.
        while(cursor.moveToNext())
        {
            StatisticEvent statisticEvent = transformer.cursorToStatisticEvents(cursor);
            statisticEvents.add(statisticEvent);
        }

        cursor.close();

        return statisticEvents;
    }

    /**
     * Converts the event to ContentValues, inserts it, then writes the new row id back into the
     * same event object, which is also returned. For example, a returned URI ending in "/42" sets
     * id 42.
     */
    public StatisticEvent insertStatisticEvent(StatisticEvent event, Context context)
    {
        StatisticsTransformer transformer = new StatisticsTransformer();
        ContentValues values = transformer.statisticEventToContentValues(event);
        Uri uri = context.getContentResolver().insert(ContentProviderContractStatistics.CONTENT_URI, values);
        // Long.valueOf throws NumberFormatException if the last path segment is not numeric.
        event.setId(Long.valueOf(uri.getLastPathSegment()));
        return event;
    }

    public int deleteAllStatisticEvents(Context context)
    {
        // A null selection targets every row; the count is whatever the provider reports as
        // deleted.
        return context.getContentResolver().delete(ContentProviderContractStatistics.CONTENT_URI, null, null);
    }

    /**
     * Runs one delete per event, matched on _id, and adds up the counts. If three events are
     * passed and one was already removed, the result is 2.
     */
    public int deleteStatisticEvents(Context context, List<StatisticEvent> events)
    {
        int rows = 0;
        for (Iterator iterator = events.iterator(); iterator.hasNext();)
        {
            StatisticEvent event = (StatisticEvent) iterator.next();
            String[] selectionArgs = {event.getId()+""};
            rows += context.getContentResolver().delete(ContentProviderContractStatistics.CONTENT_URI, "_id=?", selectionArgs);
        }
        return rows;
    }

    /**
     * Each key goes through its own delete-then-insert in SystemPropertyService, so every call
     * replaces the earlier stored value of that key.
     */
    public void insertStatisticProperty(StatisticSystemProperty property)
    {
        SystemPropertyService systemPropertyService = new SystemPropertyService(mContext);
        systemPropertyService.insert(SystemPropertyService.KEY_STATISTICS_ACTIVATED, property.isActivated());
        systemPropertyService.insert(SystemPropertyService.KEY_STATISTICS_MINIMUM_INTERVAL_MILLIS, property.getMillis());
        systemPropertyService.insert(SystemPropertyService.KEY_STATISTICS_URL, property.getUrl());
        systemPropertyService.insert(SystemPropertyService.KEY_STATISTICS_BATCH_SIZE, property.getMaxBatchSize());
    }

    /**
     * Each field falls back to its DEFAULT_ constant when the key is absent or its text will not
     * parse. For example, a stored batch size of "abc" yields 10.
     */
    public StatisticSystemProperty getStatisticProperty()
    {
        SystemPropertyService systemPropertyService = new SystemPropertyService(mContext);
        StatisticSystemProperty property = new StatisticSystemProperty();
        property.setActivated(systemPropertyService.get(SystemPropertyService.KEY_STATISTICS_ACTIVATED, DEFAULT_VALUE_ACTIVATED));
        property.setMillis(systemPropertyService.get(SystemPropertyService.KEY_STATISTICS_MINIMUM_INTERVAL_MILLIS, DEFAULT_VALUE_MILLIS));
        property.setUrl(systemPropertyService.get(SystemPropertyService.KEY_STATISTICS_URL, DEFAULT_VALUE_URL));
        property.setMaxBatchSize(systemPropertyService.get(SystemPropertyService.KEY_STATISTICS_BATCH_SIZE, DEFAULT_VALUE_BATCH_SIZE));
        return property;
    }

    /**
     * Produces "[...]" with non-empty operator refs in list order. A null list gives "[]", and
     * refs "A", "", "B" give "[A,B]".
     */
    public String getCusGroupRefs(List<Product> products) {
    	String cusGroupRef = "[";
    	if (products != null) {
	    	int counter = 0;
	    	for (Product product : products) {
	    		if (!product.getOperatorRef().equalsIgnoreCase("")){
		    		// The post-increment counts only included refs, so the first included ref sees
		    		// 0 and gets no comma in front of it.
		    		if (counter++ > 0) {
		    			cusGroupRef += ",";
		    		}
		    		cusGroupRef += product.getOperatorRef();
	    		}
	    	}
    	}
    	cusGroupRef += "]";
    	return cusGroupRef;
    }
}
