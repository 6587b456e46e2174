/*
 * Builds a statistics report from master data about the device and customer plus a list of events,
 * through setters only.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.model.StatisticEvent;

import java.util.List;

/**
 * The statistics report: the device and customer data and the events.
 */
public class HttpStatisticsRequest extends HttpBaseRequest {

    private MasterData masterData;
    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show in the
     * request.
     */
    private List<StatisticEvent> events;

    public void setMasterData(MasterData masterData) {
        this.masterData = masterData;
    }

    public void setEvents(List<StatisticEvent> events) {
        this.events = events;
    }

    /**
     * An inner, non-static class, so each MasterData needs an enclosing request and is made as
     * request.new MasterData().
     */
    public class MasterData {
        private String cusGroupRefs;
        private String cusRef;
        private String devModel;
        private String devType;
        /**
         * devRef, devType and devModel are separate strings; nothing here fills one from another.
         */
        private String devRef;
        private String timeZone;

        public void setCusGroupRefs(String cusGroupRefs) {
            this.cusGroupRefs = cusGroupRefs;
        }

        public void setCusRef(String cusRef) {
            this.cusRef = cusRef;
        }

        public void setDevModel(String devModel) {
            this.devModel = devModel;
        }

        public void setDevType(String devType) {
            this.devType = devType;
        }

        public void setDevRef(String devRef) {
            this.devRef = devRef;
        }

        public void setTimeZone(String timeZone) {
            this.timeZone = timeZone;
        }
    }
}
