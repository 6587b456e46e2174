package com.evlazo.android.fokusonlibrary.api;

import com.evlazo.android.fokusonlibrary.model.Program;

/**
 * The callbacks of the channel and program database work in ChannelService and ProgramService.
 */
public class EpgController extends BaseController {

    public interface OnChannelDbUpdateCallback {
        void onChannlUpdated(int rows);
    }

    public interface OnProgramDbQueryCallback {
        void onProgram(Program program);
    }
}
