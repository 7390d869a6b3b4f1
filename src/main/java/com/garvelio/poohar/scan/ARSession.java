package com.garvelio.poohar.scan;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garvelio.poohar.application.ApplicationException;
import com.garvelio.poohar.entity.VuforiaInfo;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.NetworkUtil;
import com.vuforia.CameraDevice;
import com.vuforia.DataSet;
import com.vuforia.HINT;
import com.vuforia.ObjectTracker;
import com.vuforia.PIXEL_FORMAT;
import com.vuforia.Renderer;
import com.vuforia.State;
import com.vuforia.TargetFinder;
import com.vuforia.TrackerManager;
import com.vuforia.Vec2I;
import com.vuforia.VideoBackgroundConfig;
import com.vuforia.VideoMode;
import com.vuforia.Vuforia;

/**
 * Drives the Vuforia lifecycle for a ScanActivity. Steps run in order: asynchronous SDK init,
 * tracker init, tracker data load, then callback registration. Outcomes are reported through
 * ScanController.onInitARDone.
 */
public class ARSession implements Vuforia.UpdateCallbackInterface {
	private ScanActivity mActivity;
	
	private boolean arStarted = false; // whether the camera and AR session are running
	private ScanController sessionControl; // Handler of Activity lifecycle events and tracker method
											// callbacks
	private InitVuforiaTask mInitVuforiaTask; // Asynchronous Vuforia initialization task
	private LoadTrackerTask mLoadTrackerTask; // An async task to load the tracker data
	
	// Display size of the device:
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	
	// Viewport for video background
    private int[] mViewport;
    
    /**
     * Both background tasks hold this lock for all of their work, and stopAR holds it around
     * unload and deinit. Teardown therefore waits for an init or data load already in progress
     * rather than running alongside it.
     */
    private Object mShutdownLock = new Object();
    
    // Vuforia initialization flags
    private int mVuforiaFlags = 0;
    
    // Holds the camera configuration to use upon resuming
    private int mCamera = 0;
    	
	public ARSession(ScanController sessionControl)
	{
		this.sessionControl = sessionControl;
	}
	
	public int[] getmViewport() {
		return mViewport;
	}



	// Initializes Vuforia and sets up preferences.
    public void initAR(ScanActivity activity)
	{
    	ApplicationException vuforiaException = null;
    	mActivity = activity;
    	
    	//Set the orientation
    	int tmpOrientation;
    	// Device type 1 is locked to portrait; every other type follows the sensor.
    	if(DeviceUtil.getDeviceType(activity) != 1)
    	{
    		tmpOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
    	}else
    	{
    		tmpOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    	}
    	  		
    	mActivity.setRequestedOrientation(tmpOrientation);
    	
    	// Store the current screen dimensions:
    	storeScreenDimensions();
    	
    	// As long as this window is visible to the user, keep the device's
        // screen turned on and bright:
        mActivity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
    	// Set before the task starts because doInBackground reads it for setInitParameters.
    	mVuforiaFlags = 2;
    	
    	// A second call while a task is held does not start another one. It reports an
    	// ApplicationException with code 2 through onInitARDone instead.
    	if (mInitVuforiaTask != null)
    	{
    		String logMessage = "Cannot initialize SDK twice";
    		vuforiaException = new ApplicationException(2, logMessage);
    	}
    	
    	// Initialize Vuforia SDK asynchronously to avoid blocking the
        // main (UI) thread.
        //
        // NOTE: This task instance must be created and invoked on the
        // UI thread and it can be executed only once!
    	if(vuforiaException == null)
    	{
    		mInitVuforiaTask = new InitVuforiaTask();
            mInitVuforiaTask.execute();
    	}else//Exception start
    	{
    		sessionControl.onInitARDone(vuforiaException);
    	}
	}
    
    // Starts the video capture device.
	public void startCamera(int camera) throws ApplicationException
	{
		// Stored before the init attempt, so onStart and switchCamera reuse this camera even when
		// the start below fails.
		mCamera = camera;
		
		if (!CameraDevice.getInstance().init(camera))
        {
			String error = "Unable to open camera device: " + camera;
			throw new ApplicationException(7, error);
        }
    	
        configureVideoBackground();
    
        boolean status = false;
        
        // Must pick the same mode as configureVideoBackground. Otherwise the background is sized
        // for a different resolution than the one captured.
        if (DeviceUtil.isCameraSpecial())
        {
            status = CameraDevice.getInstance().selectVideoMode(-2);
        }else
        {
            status = CameraDevice.getInstance().selectVideoMode(CameraDevice.MODE.MODE_DEFAULT);
        }
        
        if(!status)
        {
        	String error = "Unable to set video mode";
			throw new ApplicationException(7, error);
        }
        
        if (!CameraDevice.getInstance().start())
        {
        	String error = "Unable to start camera device: " + camera; 
        	throw new ApplicationException(7, error);
        }
                
        arStarted = true;
        
        // Continuous autofocus is tried first and normal focus is the fallback. A failure of the
        // fallback is not caught here.
        try
		{
			setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO);
		}catch(ApplicationException e)
		{
			setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_NORMAL);
			
			e.printStackTrace();
		}
        
        Vuforia.setFrameFormat(PIXEL_FORMAT.RGB565, true);
	}
	
	
	// Stops any ongoing initialization, stops Vuforia
	public void stopAR() throws ApplicationException
	{
		// Cancel potentially running tasks
        if (mInitVuforiaTask != null
                && mInitVuforiaTask.getStatus() != InitVuforiaTask.Status.FINISHED)
        {
            mInitVuforiaTask.cancel(true);
            mInitVuforiaTask = null;
        }
        
        if (mLoadTrackerTask != null
                && mLoadTrackerTask.getStatus() != LoadTrackerTask.Status.FINISHED)
        {
        	mLoadTrackerTask.cancel(true);
        	mLoadTrackerTask = null;
        }
        
        // Ensure that all asynchronous operations to initialize Vuforia
        // and loading the tracker datasets do not overlap:
        mInitVuforiaTask = null;
        // Cleared even for finished tasks, so a later initAR is not refused as a second
        // initialization.
        mLoadTrackerTask = null;
        
        arStarted = false;
        
        stopCamera();
		
		// Unloading precedes tracker deinit. Vuforia.deinit runs before either result is checked,
		// so the SDK is shut down even when a step failed. An unload failure is reported ahead of
		// a deinit failure.
		synchronized (mShutdownLock)//Join deinit and recycle
        {
			boolean unloadTrackersResult;
	        unloadTrackersResult = sessionControl.doUnloadTrackersData();
	        
        	boolean deinitTrackersResult;
            deinitTrackersResult = sessionControl.doDeinitTrackers();
            
            // Deinitialize Vuforia SDK:
            Vuforia.deinit();
            
            if (!unloadTrackersResult)
            {
            	String error = "Failed to unload trackers' data";
            	throw new ApplicationException(5, error);
            }
            
			if (!deinitTrackersResult)
            {
            	String error = "Failed to deinitialize trackers";
            	throw new ApplicationException(6, error);
            }
        }
	}
	
	// Forwards each Vuforia update to the controller
	@Override
	public void Vuforia_onUpdate(State s) 
	{
		sessionControl.onVuforiaUpdate(s);
	}
	
	public void onConfigurationChanged()
    {
        storeScreenDimensions();
        
        // Before AR starts, only the dimensions are kept; startCamera configures the background
        // later.
        if(arStarted)
        {
            configureVideoBackground();
        }
    }
	
	public void onStart()
    {
        try
		{
			startCamera(mCamera);
		}catch(ApplicationException e)
		{
			e.printStackTrace();
		}
    }
	
	
	// Manages Resume/Pause logic.
	public void onResume()
	{		
		Vuforia.onResume();
	}
	
	
    // Manages Pause/Resume logic.
    public void onPause()
    {
    	Vuforia.onPause();
    }
	
    public void onStop()
    {
    	stopCamera();
    }
	
	// Stores screen dimensions (Activity)
	private void storeScreenDimensions()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
	}
	
	
	// Stops the camera by calling stop() and deinit()
	private void stopCamera()
	{
	    CameraDevice.getInstance().stop();
		CameraDevice.getInstance().deinit();
	}
	
	private boolean setFocusMode(int mode) throws ApplicationException
	{
		boolean result = CameraDevice.getInstance().setFocusMode(mode);
		  
		if (!result)
	    {
	       throw new ApplicationException(8, "Failed to set focus mode: " + mode);
	    }
		
		return result;
	}
	
	// Configures the video mode and sets offsetting to the camera's image
	public void configureVideoBackground()
	{
		int tmpCameraMode;
		
		CameraDevice cameraDevice = CameraDevice.getInstance();
		VideoMode vm;
		
		// Must match the mode chosen in startCamera.
		if (DeviceUtil.isCameraSpecial())
        {
			tmpCameraMode = -2;
        }else
        {
        	tmpCameraMode = CameraDevice.MODE.MODE_DEFAULT;
        }
		
		vm = cameraDevice.getVideoMode(tmpCameraMode);
				
		VideoBackgroundConfig config = new VideoBackgroundConfig();
		config.setEnabled(true);
		config.setPosition(new Vec2I(0, 0));
		
		int xSize = 0;
		int ySize = 0;
		
		// Camera frames are wider than tall, so in portrait the frame width runs along the screen
		// height. The frame is scaled to cover the whole screen with its aspect ratio kept, and
		// the side that overflows is cropped. Example: with a 1280x720 mode on a 1200x1920 screen,
		// the first try gives 720*1920/1280 = 1080 wide. That is less than 1200, so the size
		// becomes 1200 x 1200*1280/720 = 1200x2133.
		if(DeviceUtil.isPortrait(mActivity))
		{
			//attention : height is more meaningful!
			xSize = (int)(vm.getHeight() * (mScreenHeight / (float)vm.getWidth()));
			ySize = mScreenHeight;
			//*Attention: have full screen and not distorted of camera view
			if (xSize < mScreenWidth)
			{
				xSize = mScreenWidth;
				ySize = (int)(mScreenWidth * (vm.getWidth() / (float)vm.getHeight()));
			}
		}else//landscape
		{			
			// Landscape matches widths first. Example: a 1280x720 mode on a 1920x1080 screen gives
			// 1920 x 720*1920/1280 = 1920x1080, which already covers the screen.
			xSize = mScreenWidth;
			ySize = (int)(vm.getHeight() * (mScreenWidth / (float)vm.getWidth()));
			//*Attention: have full screen and not distorted of camera view
			if (ySize < mScreenHeight)
			{
				xSize = (int)(mScreenHeight * (vm.getWidth() / (float)vm.getHeight()));
				ySize = mScreenHeight;
			}
			
		}
		config.setSize(new Vec2I(xSize, ySize));
		
		mViewport = new int[4];	//left, top, width, height
		// Centres the background on the screen; an overflowing side gets a negative offset.
		// Example: a height of 2133 on a 1920 screen gives a top of (1920-2133)/2 = -106.
		mViewport[0] = (mScreenWidth - xSize) / 2 + config.getPosition().getData()[0];
		mViewport[1] = (mScreenHeight - ySize) / 2 + config.getPosition().getData()[1];
		mViewport[2] = xSize;
		mViewport[3] = ySize;
		
		Renderer.getInstance().setVideoBackgroundConfig(config);
	}
	
	public boolean isARRunning()
	{
		return arStarted;
	}
	
	  // Activates the Target Finder and starts the recognition.
    public void startTargetFinder()
    {
    	// Get the image tracker:
    	TrackerManager trackerManager = TrackerManager.getInstance();
        // Expects the object tracker to exist, which means doInitTrackers has succeeded.
        ObjectTracker objectTracker = (ObjectTracker) trackerManager.getTracker(ObjectTracker.getClassType());
		
        // Initialize target finder:
        TargetFinder targetFinder = objectTracker.getTargetFinder();
		
		// Start target finder:
		targetFinder.clearTrackables();
		targetFinder.startRecognition();
    }
    
    // Stops the Target Finder.
    public void stopTargetFinder()
    {
    	// Get the image tracker:
    	TrackerManager trackerManager = TrackerManager.getInstance();
        ObjectTracker objectTracker = (ObjectTracker) trackerManager
            .getTracker(ObjectTracker.getClassType());
        if (objectTracker != null)
        {
            TargetFinder targetFinder = objectTracker.getTargetFinder();
            targetFinder.stop();
        }
    }
    
    // Starts Vuforia Tracking
    public void startTrackers()
    {
    	// Get the image tracker:
    	TrackerManager trackerManager = TrackerManager.getInstance();
        ObjectTracker objectTracker = (ObjectTracker) trackerManager .getTracker(ObjectTracker.getClassType());
        
        objectTracker.start();
        
        // Tracks at most one image target at a time.
        Vuforia.setHint(HINT.HINT_MAX_SIMULTANEOUS_IMAGE_TARGETS, 1);
    }
    
  //Stops Vuforia Tracking
    public void stopTrackers()
    {
    	// Get the image tracker:
    	TrackerManager trackerManager = TrackerManager.getInstance();
        ObjectTracker objectTracker = (ObjectTracker) trackerManager
            .getTracker(ObjectTracker.getClassType());
        
        // Destroy the active data set and stop the tracker:
        DataSet dataSet = objectTracker.getActiveDataSet();
        objectTracker.destroyDataSet(dataSet);
        objectTracker.stop();
    }
    
    // An async task to initialize Vuforia asynchronously.
    private class InitVuforiaTask extends AsyncTask<Void, Integer, Boolean>
    {
        // Initialize with invalid value:
        private int mProgressValue = -1;

        /**
         * Loops until progress reaches 100, a negative error code comes back, or the task is
         * cancelled.
         */
        protected Boolean doInBackground(Void... params)
        {
            // Prevent the onDestroy() method to overlap with initialization:
            synchronized (mShutdownLock)
            {
                VuforiaInfo vuforiaInfo = new VuforiaInfo(mActivity);
                String key = vuforiaInfo.getLicenseKey();
                Vuforia.setInitParameters(mActivity, mVuforiaFlags, key);
                
                do
                {
                    // Vuforia.init() blocks until an initialization step is
                    // complete, then it proceeds to the next step and reports
                    // progress percentage in the range from 0 to 100%.
                    // When 100 is returned, Vuforia is ready to be used for tracking.
                    // If an error has occurred it returns a code < 0.
                    mProgressValue = Vuforia.init();
                    
                    // Let's publish the received progress:
                    publishProgress(mProgressValue);
                } while (!isCancelled() && mProgressValue >= 0
                    && mProgressValue < 100);
                
                // Any positive progress counts as success. After cancel, AsyncTask calls
                // onCancelled instead of onPostExecute, so a partial value is not acted on.
                return (mProgressValue > 0);
            }
        }


        protected void onProgressUpdate(Integer... values)
        {
            // Progress is not displayed.
        }
        

        /**
         * Runs on the UI thread. If init reports failure while Vuforia still says it is
         * initialized, the SDK is shut down. Init is then retried when a network connection
         * exists; otherwise dialog 11 is shown and onInitARDone is not called.
         */
        protected void onPostExecute(Boolean result)
        {        	     	
            // Done initializing Vuforia, proceed to next application
            // initialization status:
        	
        	ApplicationException vuforiaException = null;
        	        	
        	if (result)
            {
        		boolean initTrackersResult;
        		initTrackersResult = sessionControl.doInitTrackers();
        		
        		if (initTrackersResult)
                {
                	// The data load is chained only after trackers initialize successfully.
                	mLoadTrackerTask = new LoadTrackerTask();
                    mLoadTrackerTask.execute();
                }else
                {
                	vuforiaException = new ApplicationException(3);
                	sessionControl.onInitARDone(vuforiaException);
                }
            } else if(Vuforia.isInitialized())
            {
            	Vuforia.deinit();
            
				//check to see if internet is available
				if (!NetworkUtil.isConnected(mActivity))
				{
					// no internet: show some form of alert
					mActivity.scanDialogSession.showDialog(11);
				} else
				{
					//Internet is available, execute the instance again
					mInitVuforiaTask = new InitVuforiaTask();
	                mInitVuforiaTask.execute();
				}
            }else
            {
            	vuforiaException = new ApplicationException(1);
            	sessionControl.onInitARDone(vuforiaException);
            }
        }
    }// End InitVuforiaTask class
    
 // An async task to load the tracker data asynchronously.
    private class LoadTrackerTask extends AsyncTask<Void, Integer, Boolean>
    {	
    	// Error code of a failed load:
    	private int errorCode;
    	
    	protected Boolean doInBackground(Void... params)
        {
            boolean result = false;
            
            // Prevent the onDestroy() method to overlap/interfere with this
            // initialization:
            synchronized (mShutdownLock)
            {	
            	try
	            {
	            	result = sessionControl.doLoadTrackersData();
	            } catch(ApplicationException e)
	            {
	            	errorCode = e.getCode();
	            	e.printStackTrace();
	            }	
            }
            
            return result;
        }
    	
    	protected void onPostExecute(Boolean result)
        {        	     	
            // Done loading the tracker, update application status, send the
            // exception to check errors:
    		
    		ApplicationException vuforiaException = null;
    		
            if (!result)
            {
            	vuforiaException = new ApplicationException(errorCode);
            }else
            {
            	// Hint to the virtual machine that it would be a good time to
            	// run the garbage collector:
            	//
            	// NOTE: This is only a hint. There is no guarantee that the
            	// garbage collector will actually be run.
            	System.gc();
            		
            	// Registered only after data has loaded, so updates reach the controller only from
            	// that point on.
            	Vuforia.registerCallback(ARSession.this);
            	
            	arStarted = true;
            }
            
            sessionControl.onInitARDone(vuforiaException);
        }// End onPostExecute
    }// End LoadTrackerTask class
    
    public boolean switchCamera()
    {
    	boolean result = true;
    	try
    	{
    		// Any current value other than front switches to front.
    		startCamera(mCamera == CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_FRONT ? CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_BACK : 
        		CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_FRONT);
    	}catch(ApplicationException e)
    	{
    		e.printStackTrace();
    		
    		//Fail to load the camera
    		result = false;
    	}
    	
    	return result;
    }
    
    public void switchToBackCamera()
    {
    	// Does nothing unless the front camera is the one stored.
    	if(mCamera == CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_FRONT)
    	{
    		try
    		{
    			startCamera(CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_BACK);
    		}catch(ApplicationException e)
    		{
    			e.printStackTrace();
    		}
    	}    	
    }
}
