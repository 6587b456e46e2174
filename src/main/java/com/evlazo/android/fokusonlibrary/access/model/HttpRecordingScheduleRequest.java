package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.google.gson.annotations.Expose;

/**
 * Body of POST /auth/rs/recordings2/: the exposed channel and program ids. The channel and program
 * are kept for the listeners.
 */
public class HttpRecordingScheduleRequest extends HttpBaseRequest {

    @Expose
    private final long channelId;
    @Expose
    private final String programId;
    private Channel channel;
    private Program program;

    public HttpRecordingScheduleRequest(long channelId, String programId) {
        this.channelId = channelId;
        this.programId = programId;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }
}
