/*
 * Shows two swipeable pages, a video list and an image list, filled from JSON that a bound
 * download service returns, with a tab row and a sliding cursor above them. onActivityCreated
 * wires things in a fixed order: it builds the pager pages, the tabs and the cursor, applies the
 * theme, binds the service, and then creates the handler and the two list adapters that share it.
 * Adapters post delete messages to apiHandler, which calls the service and reloads the matching
 * list. localSelectorIndex records the visible page, and the selection-mode methods use it to act
 * only on that page's adapter. The binding is released either when the return key is pressed or in
 * onDestroy.
 */
package com.zalrerix.lelink2.local;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.application.LVApplication;
import com.zalrerix.lelink2.base.LVBaseAdapterSelectedItemPerformActionCallback;
import com.zalrerix.lelink2.download.DownloadService;
import com.zalrerix.lelink2.download.LVClipDownloadService;
import com.zalrerix.lelink2.fragments.LVBaseFragment;
import com.zalrerix.lelink2.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalFragment extends LVBaseFragment implements LVBaseAdapterSelectedItemPerformActionCallback
{
    /**
     * The cursor image slides under the active tab; its width and left margin are computed once in
     * initLocalSelectorCursor.
     */
    private ImageView localSelectorCursor;
    private TextView localSelectorImage, localSelectorVideo;
    /**
     * Left margin that centres the cursor inside the first half of the screen, in pixels.
     */
    private int localSelectorOffset = 0;
    /**
     * Index of the visible page: 0 for videos, 1 for images. Only onPageSelected changes it, and
     * the theme, selection and action methods branch on it.
     */
    private int localSelectorIndex = 0;
    private int localSelectorWidth = 0;
    
    private LVViewPager localViewPager;
    /**
     * Holds the two inflated page views, videos at index 0 and images at index 1, in the order
     * setUIHandler expects.
     */
    private List<View> localViewList;
  
    private ListView localVideosList = null, localImagesList = null;
    
    private LVLocalVideosListAdapter localVideosListAdapter = null;
    private LVLocalImagesListAdapter localImagesListAdapter = null;
    
    private View rootView = null;
    
    /**
     * Kept so the same connection object can be passed to unbindService later. Setting it to null
     * marks the binding as already released.
     */
    private ServiceConnection downloadingServiceConn = null;
    /**
     * Stays null until onServiceConnected runs, so code that calls into it before the bind
     * completes hits a null reference.
     */
    private DownloadService downloadService = null;
    
    private final String LogTag = "Lelink2.LocalFragment";
    /**
     * True while list items are in selection mode. While it is set, tab clicks are ignored and
     * pager swiping is disabled.
     */
    private boolean inDeleteListItemProcess = false;

	private LVApplication app = null;    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    	// The application context is cast to the app's own Application subclass, so the manifest
    	// must declare that class.
    	app = (LVApplication) getActivity().getApplicationContext();
 
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.local, container, false);
    	
        return rootView;
    }

    
    @Override 
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    
        setFragmentId(4);
        
        // The pager is built first because setUIHandler later looks up the list views inside
        // localViewList.
        initLocalViewPager(savedInstanceState);
        
        initLocalSelectorView();        
        initLocalSelectorCursor();
        
        // Must run after initLocalSelectorView, because the theme sets text colour on the tab
        // views found there.
        applyCurrentTheme();
    
        initServiceConnection();
        
        // apiHandler has to exist before setUIHandler, since both adapters take it in their
        // constructors.
        setApiHandler();        
        setUIHandler();
    }
    
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        try{
            // The list is reloaded on every resume. If the service is not bound yet, the null
            // downloadService throws, and the empty catch drops the call, leaving the list as it
            // was.
            getLocalVideos();
        }catch(Exception e){}
     
    }
  
    
    private void initServiceConnection()
    {
        // On connect, the raw binder is turned into the DownloadService interface through its
        // stub. On disconnect, the reference is cleared so refresh skips service calls.
        downloadingServiceConn = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                downloadService = DownloadService.DownloadServiceStub.asInterface(service);

                LogUtil.info(LogTag, "download service connected");
            }        
           
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                downloadService = null;
                LogUtil.info(LogTag, "download service unconnected");
            }
        };
  
        // BIND_AUTO_CREATE starts the download service if needed. The connection arrives
        // asynchronously, after this method returns.
        getActivity().bindService(
                new Intent(getActivity(), LVClipDownloadService.class), downloadingServiceConn,
                Context.BIND_AUTO_CREATE);
    }
    
    
    private void initLocalSelectorView() 
    {
        localSelectorVideo = (TextView)getActivity().findViewById(R.id.local_selecor_video);
        localSelectorImage = (TextView)getActivity().findViewById(R.id.local_selecor_image);
        
        // The argument is the page index that the listener selects: 0 for the video tab and 1 for
        // the image tab.
        localSelectorVideo.setOnClickListener(new LocalSelectorClickListener(0));
        localSelectorImage.setOnClickListener(new LocalSelectorClickListener(1));
        
    }
    
    
    private void initLocalViewPager(Bundle savedInstanceState)
    {
        localViewPager = (LVViewPager) getActivity().findViewById(R.id.local_viewpager);
        
        localViewList = new ArrayList<View>();
        
        // Both pages are inflated with a null parent, so the ViewPager adapter adds them itself in
        // instantiateItem.
        LayoutInflater mInflater = getLayoutInflater(savedInstanceState);
        
        localViewList.add(mInflater.inflate(R.layout.local_videos, null));
        localViewList.add(mInflater.inflate(R.layout.local_images, null));
        
        LocalViewPagerAdapter mPageAdapter = new LocalViewPagerAdapter(localViewList);
        
        localViewPager.setAdapter(mPageAdapter);
        localViewPager.setCurrentItem(0);
        
        localViewPager.setOnPageChangeListener(new LocalPageChangeListener());
    }
    
    
    private void initLocalSelectorCursor()
    {
        localSelectorCursor = (ImageView) getActivity().findViewById(R.id.local_selectors_cursor);
        DisplayMetrics dm = new DisplayMetrics();
           
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) localSelectorCursor.getLayoutParams();
        // The cursor takes 168/480 of the screen width. For a 480 px screen that is 168 px, and
        // the offset is (240 - 168) / 2 = 36, centring it in the left half. For 1080 px the width
        // is 378 and the offset is 81.
        params.width = ((dm.widthPixels * 168) / 480);
        localSelectorWidth = params.width;
        localSelectorOffset = (screenW/2 - params.width)/2;
        
        params.leftMargin = localSelectorOffset;
        localSelectorCursor.setLayoutParams(params);
        
        Matrix matrix = new Matrix();
        // The image matrix is shifted by the same offset as the margin, so the drawable lines up
        // with the laid-out position.
        matrix.postTranslate(localSelectorOffset, 0);
        localSelectorCursor.setImageMatrix(matrix);
        
    }

    
    @Override
    public void setApiHandler()
    {
        // Routes messages posted by the list adapters. What 3010 goes to the video handler and
        // 3014 to the image handler, and any other code falls through to the base handleMessage.
        apiHandler = new Handler(){
            @Override
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    case 3010:
                        
                        handleInternalDeleteLocalVideoByCameraIds(msg);

                        break;
                        
                    case 3014:

                        handleInternalDeleteLocalImageByCameraIds(msg);
                        break;
                        
                    default:
                        break;
                }
                
                super.handleMessage(msg);
            }

        };
        
    }
    
    
    /**
     * Passes the message's String payload to the service's deleteTask and then reloads the image
     * list. A RemoteException is printed, and the list is not reloaded.
     */
    private void handleInternalDeleteLocalImageByCameraIds(Message msg)
    {
        try{
            downloadService.deleteTask((String)msg.obj);
           
            // refresh local images view
            getLocalImages();
            
        }catch(RemoteException e)
        {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Passes the message's String payload to the service's canResume and then reloads the video
     * list. A RemoteException skips the reload.
     */
    private void handleInternalDeleteLocalVideoByCameraIds(Message msg)
    {
        try{
            downloadService.canResume((String)msg.obj);
           
            // refresh local videos view
            getLocalVideos();
            
        }catch(RemoteException e)
        {
            e.printStackTrace();
        }
    }
 
    
    @Override
    public void setUIHandler()
    {
        // Each ListView is looked up inside its own page view rather than the activity, because
        // the pages are inflated separately.
        localVideosList = (ListView)localViewList.get(0).findViewById(R.id.local_videos_list);
        
        localVideosListAdapter= new LVLocalVideosListAdapter(getActivity(), apiHandler);
        // The fragment registers itself as the selection callback on both adapters.
        localVideosListAdapter.setSelectedItemActionCallback(this);
        
        localVideosList.setAdapter(localVideosListAdapter);
        
        localImagesList = (ListView)localViewList.get(1).findViewById(R.id.local_images_list);
        
        localImagesListAdapter = new LVLocalImagesListAdapter(getActivity(), apiHandler);
        localImagesListAdapter.setSelectedItemActionCallback(this);
        
        localImagesList.setAdapter(localImagesListAdapter);
    }

    
    @Override
    public void refresh(boolean isRefresh)
    {
        // Both lists reload only once the service is bound; otherwise the call does nothing.
        if(downloadService != null)
        {
            getLocalVideos();
            
            getLocalImages();
        }
    }
    
    
    /**
     * Reads the service's getCurrentTask string, parses it as a JSON array, and shows only the
     * object entries that have a camera_id. Parse or remote errors are logged, and the adapter
     * keeps its old data.
     */
    private void getLocalVideos()
    {
        String s = null;
        JSONArray array  = null;
        
        try {
            s = downloadService.getCurrentTask();
            array = new JSONArray(s);
            
            // keep only entries that belong to a camera
            JSONArray array2 = new JSONArray();
            int length = array.length();
            for(int i = 0; i<length; i++)
            {
                try
                {
                    // optJSONObject returns null for entries that are not objects. The has call
                    // then throws, and the inner catch skips that entry. For example,
                    // [{"camera_id":1}, "x", {}] keeps only the first element.
                    JSONObject object = array.optJSONObject(i);
                    if(object.has("camera_id"))
                    {
                        array2.put(object);
                    }
                }
                catch(Exception e){}

            }
            
            localVideosListAdapter.setDataArray(array2);
            localVideosListAdapter.notifyDataSetChanged();
            
        } catch (RemoteException e)
        {
            LogUtil.error(LogTag, "get local videos failed : " + e.toString());
            e.printStackTrace();
        }catch (JSONException e)
        {
            LogUtil.error(LogTag, "get local videos failed : " + e.toString());
            e.printStackTrace();
        }        
        
    }
    
    
    /**
     * Parses the string from the service's getVersion as a JSON array and hands it unchanged to
     * the image adapter, with no filtering, unlike the video list.
     */
    private void getLocalImages()
    {
        String s = null;
        JSONArray images = null;
        
        try {
            s = downloadService.getVersion();
            
            LogUtil.info(LogTag, "get local iamges back : " + s);
            images = new JSONArray(s);
            
            localImagesListAdapter.setDataArray(images);
            localImagesListAdapter.notifyDataSetChanged();

        } catch (RemoteException e)
        {
            e.printStackTrace();
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        
    }



    @Override
    public void onReturnKeyDown()        
    {
        // The binding is released here and the connection is set to null, so onDestroy sees null
        // and does not unbind a second time.
        if (downloadService != null)
        {
            // disconnect from the download service
            getActivity().unbindService(downloadingServiceConn);
            downloadingServiceConn = null;
        }
        
    }

    public class LocalViewPagerAdapter extends PagerAdapter
    {
        public List<View> listViews;
        
        public LocalViewPagerAdapter(List<View> listViews)
        {
            this.listViews = listViews; 
        }
        
        
        @Override
        public int getCount()
        {
            return listViews.size();
        }
        
        
        /**
         * Each page view is added at child index 0 and returned as its own key object.
         * isViewFromObject then matches a page by reference identity.
         */
        @Override
        public Object instantiateItem(View container, int position)
        {       
            ((ViewPager) container).addView(listViews.get(position), 0); 
            return listViews.get(position); 
        }
        
        
        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView(listViews.get(position));
        }
        
        
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;            
        }

    }
  
    
    public class LocalSelectorClickListener implements View.OnClickListener
    {
        private int index = 0;
        
        public LocalSelectorClickListener(int idx)
        {
            index = idx;
        }
        
        @Override
        public void onClick(View v)
        {
            // Clicks are ignored in selection mode, so the page cannot change while items on the
            // current page are selected.
            if(inDeleteListItemProcess == false)
            {
                // Changing the pager page fires LocalPageChangeListener.onPageSelected, which
                // moves the cursor and updates localSelectorIndex. This method only recolours the
                // tab text.
                localViewPager.setCurrentItem(index);
                
                if(index == 0)
                {
                    localSelectorImage.setTextColor(getActivity().getResources().getColor(
                            R.color.login_product_name_color_black));
                    
                    resourceManager.setTextColor(localSelectorVideo, getString(R.string.theme_blue_button_color));
                }
                else
                {
                    localSelectorVideo.setTextColor(getActivity().getResources().getColor(
                            R.color.login_product_name_color_black));
                    
                    resourceManager.setTextColor(localSelectorImage, getString(R.string.theme_blue_button_color));
                }                
            
            }
        }
    }
   
    public class LocalPageChangeListener implements ViewPager.OnPageChangeListener
    {
        
        @Override
        public void onPageScrollStateChanged(int arg0)
        {

            
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {

            
        }
        
        @Override
        public void onPageSelected(int index)
        {
            // The distance between the two cursor positions is twice the offset plus the cursor
            // width. For a 480 px screen that is 36 * 2 + 168 = 240, exactly half the screen.
            int one = localSelectorOffset * 2 + localSelectorWidth;
            Animation animation = null;
         
            switch(index)
            {
                case 0:
                    if(localSelectorIndex == 1)
                    {
                        // The animation starts at the image-tab position and slides back to 0.
                        // setFillAfter keeps the final position after it ends.
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    }
                    break;
                    
                case 1:
                    if(localSelectorIndex == 0)
                    {
                        animation = new TranslateAnimation(0, one, 0, 0);
                    }
                    break;
            }
            // Updated before the colour branch below, so the branch tests the page just selected.
            localSelectorIndex = index;
            
            animation.setFillAfter(true);
            animation.setDuration(300);
            localSelectorCursor.startAnimation(animation);
            
            if(localSelectorIndex == 0)
            {
               localSelectorImage.setTextColor(getActivity().getResources().getColor(
                    R.color.login_product_name_color_black));
               
               resourceManager.setTextColor(localSelectorVideo, "light_blue_button_color");
               
            }
            else
            {
               localSelectorVideo.setTextColor(getActivity().getResources().getColor(
                    R.color.login_product_name_color_black));
               
               resourceManager.setTextColor(localSelectorImage, "light_blue_button_color");
              
            }
 
            
        }
    }
    
    
    @Override
    public void prepareToQuit()        
    {
        
    }


    /**
     * Entering selection mode blocks swiping and tab clicks and makes only the current page's
     * items selectable. Leaving it restores paging.
     */
    @Override
    public void enableSelectAll(boolean enable)
    {
        inDeleteListItemProcess = enable;
        localViewPager.setPagingEnabled(enable?false:true);
        
        if(localSelectorIndex == 0)
        {
            localVideosListAdapter.setAllItemSelectAble(enable);
            localVideosListAdapter.notifyDataSetChanged();           
        }
        else
        {
            localImagesListAdapter.setAllItemSelectAble(enable);
            localImagesListAdapter.notifyDataSetChanged();           
        }
    }


    /**
     * Selects or clears all items on the visible page only, as chosen by localSelectorIndex.
     */
    @Override
    protected void selectAll(boolean selected)
    {

        if(localSelectorIndex == 0)
        {
            localVideosListAdapter.selectAll(selected);
            localVideosListAdapter.notifyDataSetChanged();
        }
        else
        {
            localImagesListAdapter.selectAll(selected);
            localImagesListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * A false argument does nothing. True asks the visible page's adapter to run its action on the
     * selected items.
     */
    @Override
    protected void performActionOnSelection(boolean doAction)
    {
        if(doAction == true)
        {
            if(localSelectorIndex == 0)
            {
                localVideosListAdapter.performItemsSelectedAction();
            }
            else
            {
                localImagesListAdapter.performItemsSelectedAction();
            }
        }
    }

    
    @Override
    public void onDestroy()
    {
        // The null check skips the unbind when onReturnKeyDown has already released the
        // connection.
        if (downloadingServiceConn != null)
        {
            getActivity().unbindService(downloadingServiceConn);
        }
        super.onDestroy();
    }

    
    @Override
    public void performActionOnItem(JSONObject jsonData)
    {

        
    }


    /**
     * Can run before setUIHandler has created the adapters, so each adapter is checked for null
     * before it is refreshed.
     */
    @Override
    public void applyCurrentTheme()
    {
        ImageView local_selectors_cursor = (ImageView) getActivity().findViewById(R.id.local_selectors_cursor);
        resourceManager.setBackgroundColor((View)local_selectors_cursor, "light_blue_button_color");
        
        if(localSelectorIndex == 0)
        {
            resourceManager.setTextColor(localSelectorVideo, "light_blue_button_color");
        }
        else
        {
            resourceManager.setTextColor(localSelectorImage, "light_blue_button_color");
        }
        
        if(localVideosListAdapter != null)
        {
            localVideosListAdapter.notifyDataSetChanged();
        }
        
        if(localImagesListAdapter != null)
        {
            localImagesListAdapter.notifyDataSetChanged();
        }
    }

}
