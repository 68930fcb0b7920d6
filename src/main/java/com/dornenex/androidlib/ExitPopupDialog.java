/*
 * Shows a full-screen dialog that lists other apps fetched from a server, with buttons to close
 * the dialog or end the process. TryExitPopup posts the app id, parses the XML reply into one
 * string map per item and keeps only items whose package is not installed. RefreshData then either
 * ends the process when nothing is left or redraws the grid. The list mDataContainer is shared by
 * the parser callback, the grid adapter and MoveToMarket, which posts to a row's linkpath and
 * opens the link from that reply with a view intent. The constructor must run first, since it
 * inflates the layout that every other method reads views from.
 */
package com.dornenex.androidlib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dornenex.asyncimage.DornenexListImageLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ExitPopupDialog extends Dialog {

	private final static Context unusedContext = null;
	/**
	 * Base URL joined with a fixed API path in TryExitPopup; it is static and public, so changing
	 * it affects later calls in every instance.
	 */
	public static String serverAddress = "http://ads.example";		// The apps server that TryExitPopup asks

	/**
	 * One map per listed app with keys uid, title, linkpath, thumb, category, desc and
	 * packagename; grid positions are indexes into this list.
	 */
	ArrayList<HashMap<String, String>> mDataContainer = null;
	MyAdaptClass mGridAdapter = null;
	ProgressBar mLoadingIndicator = null;
	Context mContext = null;
	DornenexListImageLoader mImageLoader = null;
	PackageManager mPackageManager = null;

	/**
	 * setContentView must come before the findViewById calls below, or they would find no views.
	 * The window calls around it make the dialog fill the screen over a transparent background.
	 */
	protected ExitPopupDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		mPackageManager = mContext.getPackageManager();
		mImageLoader = new DornenexListImageLoader(mContext);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));		// Transparent window background
		setContentView(R.layout.dialog_popup);							// 레이아웃 적용
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	// Fullscreen flag
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);	// Fill the whole screen

		// Set ProgressBar(Loading Indicator)
		mLoadingIndicator = (ProgressBar)findViewById(R.id.loading_indicator);

		// Starts empty, so the adapter reports zero rows until a server reply fills it.
		mDataContainer = new ArrayList<HashMap<String, String>>();

		// Set button events
		Button cancel = (Button)findViewById(R.id.button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});

		Button exit = (Button)findViewById(R.id.button_exit);
		exit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Ends the whole process at once, not just the dialog.
				System.exit(0);			// Exit a application.
			}
		});

		// Set Adaptor class for grid view
		GridView gridView = (GridView)findViewById(R.id.applist_grid_view);
		// The adapter reads mDataContainer directly, so no data is handed to it here.
		mGridAdapter = new MyAdaptClass(context);
		gridView.setAdapter(mGridAdapter);

	}

	/**
	 * Shows the spinner, then posts with the app id both in the query string and as the uid form
	 * field; an id of 42 gives serverAddress + "/api/market/otherappspop.php?appid=42". The list
	 * changes only in onSuccess.
	 */
	public void TryExitPopup(String _appUID) {

		mLoadingIndicator.setVisibility(View.VISIBLE);

		AsyncHttpClient myClient = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		params.put("uid", _appUID);

		String linkPath = serverAddress + "/api/market/otherappspop.php?appid=" + _appUID;

		myClient.post(linkPath, params, new AsyncHttpResponseHandler() {
			// Turns the reply into UTF-8 bytes and parses them into a DOM tree whose root holds
			// the item elements.
			@Override public void onSuccess(String _response) {

				Log.d("Robin image", _response);
				System.out.println(_response);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

				try {
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputStream is = new ByteArrayInputStream(_response.getBytes("UTF-8"));
					Document doc = db.parse(is);
					Element root = doc.getDocumentElement();

					// Clearing before the loop makes each reply replace the list rather than add
					// to it.
					mDataContainer.clear();
					// Each item is expected to carry all seven child tags, and only the first of
					// each tag is read.
					for(int i = 0; i < root.getElementsByTagName("item").getLength(); i++) {
						Element element = (Element) root.getElementsByTagName("item").item(i);		// item node parsing
						String uid = element.getElementsByTagName("uid").item(0).getTextContent();
						String title = element.getElementsByTagName("title").item(0).getTextContent();
						String linkpath = element.getElementsByTagName("linkpath").item(0).getTextContent();
						String thumb = element.getElementsByTagName("image").item(0).getTextContent();
						String category = element.getElementsByTagName("category").item(0).getTextContent();
						String desc = element.getElementsByTagName("desc").item(0).getTextContent();
						String packagename = element.getElementsByTagName("package").item(0).getTextContent();

						// Each field arrives URL-encoded, so a title of My%20App or My+App becomes
						// My App.
						uid = URLDecoder.decode(uid, "UTF-8");
						title = URLDecoder.decode(title, "UTF-8");
						linkpath = URLDecoder.decode(linkpath, "UTF-8");
						thumb = URLDecoder.decode(thumb, "UTF-8");
						category = URLDecoder.decode(category, "UTF-8");
						desc = URLDecoder.decode(desc, "UTF-8");
						packagename = URLDecoder.decode(packagename, "UTF-8");

						HashMap<String, String> container = new HashMap<String, String>();
						container.put("uid", uid);
						container.put("title", title);
						container.put("linkpath", linkpath);
						container.put("thumb", thumb);
						container.put("category", category);
						container.put("desc", desc);
						container.put("packagename", packagename);

						// The lookup succeeds for installed packages, so only apps whose lookup
						// throws NameNotFoundException are added to the list.
						try {
							mPackageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);				// Check whether application is installed.
						}
						catch( PackageManager.NameNotFoundException e) {
							mDataContainer.add(container);
						}
					}

					// Runs once after the whole reply is parsed, so the grid redraws a single
					// time.
					RefreshData();

				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Ends the process when no uninstalled app is left to show; otherwise it makes the grid
	 * re-read mDataContainer and hides the spinner.
	 */
	public void RefreshData() {

		if( mDataContainer.size() == 0 ) System.exit(0);		// Check whether installed all market apps.
		mGridAdapter.notifyDataSetChanged();
		mLoadingIndicator.setVisibility(View.INVISIBLE);
	}

	/**
	 * Takes a grid position, looks up that row's linkpath and posts to it with no parameters. The
	 * reply is parsed as XML, and its first linkpath element holds the URL to open.
	 */
	public void MoveToMarket(Integer _index) {

		mLoadingIndicator.setVisibility(View.VISIBLE);
		final String linkPath = mDataContainer.get(_index).get("linkpath");

		AsyncHttpClient myClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		myClient.post(linkPath, params, new AsyncHttpResponseHandler() {
			@Override public void onSuccess(String _response) {
				System.out.println(_response);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

				try {
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputStream is = new ByteArrayInputStream(_response.getBytes("UTF-8"));
					Document doc = db.parse(is);
					Element root = doc.getDocumentElement();

					// An empty linkpath element yields an empty string rather than null, which the
					// isEmpty check below relies on.
					String linkPath = root.getElementsByTagName("linkpath").item(0).hasChildNodes() ?
							root.getElementsByTagName("linkpath").item(0).getFirstChild().getNodeValue() : "";
					linkPath = URLDecoder.decode(linkPath, "UTF-8");
					Log.d("Robin", linkPath);
					Intent web_intent = new Intent(Intent.ACTION_VIEW);
	        		Uri uri = Uri.parse(linkPath);
	        		web_intent.setData(uri);
	        		mLoadingIndicator.setVisibility(View.INVISIBLE);
	        		if( !linkPath.isEmpty() ) mContext.startActivity(web_intent);		// No market link: open nothing

				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Draws each entry of mDataContainer as a grid cell. getItem and getItemId return fixed
	 * values, so cells are looked up only by position.
	 */
	public class MyAdaptClass extends BaseAdapter {

		LayoutInflater mInflater;

		public MyAdaptClass(Context context) { mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); }

		@Override
		public int getCount() { return mDataContainer.size(); }

		@Override
		public Object getItem(int position) { return null; }

		@Override
		public long getItemId(int position) { return 0; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if(convertView == null) {						// Inflate a new cell only when not recycled
				convertView = mInflater.inflate(R.layout.popup_list_cell, parent, false);		// Set cell layout here

				// The listener is attached once per inflated cell, but it reads the position from
				// the button tag, which is set on every bind. A recycled cell therefore opens the
				// row it currently shows.
				Button buttonDown = (Button)convertView.findViewById(R.id.button_down);
				buttonDown.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Integer index = (Integer)v.getTag();
						MoveToMarket(index);
					}
				});

			}
			// Composing List View cells
			ImageView thumbView = (ImageView)convertView.findViewById(R.id.thumb_image_view);
			TextView titleView = (TextView)convertView.findViewById(R.id.text_title);
			TextView categoryView = (TextView)convertView.findViewById(R.id.text_category);
			TextView descView = (TextView)convertView.findViewById(R.id.text_desc);
			Button buttonDown = (Button)convertView.findViewById(R.id.button_down);
			buttonDown.setTag(position);

			HashMap<String, String> container = mDataContainer.get(position);

			// Passes the thumb URL, the target view and a fallback drawable id to the image
			// loader.
			mImageLoader.DisplayImage(container.get("thumb"), thumbView, R.drawable.empty_cell_fill);	// thumbnail image load
			titleView.setText(container.get("title"));								// title setup
			// Wraps the category in brackets, so Games shows as (Games).
			categoryView.setText("(" + container.get("category") + ")");
			descView.setText(container.get("desc"));								// desc setup

			return convertView;
		}
	}
}
