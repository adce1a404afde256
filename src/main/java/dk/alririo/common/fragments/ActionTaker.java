/*
 * Integer action codes 11 to 18 for data refresh, loader stop and sync state, shared by
 * implementers.
 */
package dk.alririo.common.fragments;

import dk.alririo.bmp.bicore.BIActionTaker;

public interface ActionTaker extends BIActionTaker {

	int REFRESH_DATA = 11;

	int STOP_LOADER = 12;

	int REFRESH_HEADER_DATA = 13;
	
	int SYNC_STARTED = 14;
	
	int SYNC_FINISHED = 15;
	
	int SYNC_ERROR = 16;

	int SYNC_IN_PROGRESS = 17;

	int SYNC_CANCELED = 18;
}
