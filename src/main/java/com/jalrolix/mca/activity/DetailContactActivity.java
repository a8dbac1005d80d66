/*
 * Shows one contact passed in the launching intent as a parcelable under "contact", fills in its
 * name, phone and avatar, then loads matching contact entries from the local database on a
 * background task into a list. The list is sized to fit all its rows, so the whole screen scrolls
 * inside one custom scroll view, and the scroll position fades the action bar drawable in. The
 * call button dials the contact's formatted number, and back navigation plays slide animations.
 * initView must run before initListener, because the listeners are attached to views and read the
 * contact that initView sets.
 */
package com.jalrolix.mca.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.mca.R;
import com.jalrolix.mca.adapter.DetailContactAdapter;
import com.jalrolix.mca.customview.ScrollViewX;
import com.jalrolix.mca.model.ContactObject;
import com.jalrolix.mca.utils.DatabaseHandler;
import com.jalrolix.mca.utils.Utils;

import java.util.ArrayList;

public class DetailContactActivity extends AppCompatActivity {
	private Context mContext;
	private ListView mListView;
	private DetailContactAdapter mAdapter;
	private View btn_back;
	private View btn_call_back;
	private View mEmptyView;
	private TextView txtLoading;
	private TextView txtNodata;
	private ProgressBar pgLoading;
	private ArrayList<ContactObject> listAllPhone;
	private ContactObject contactObject;
	private TextView tvContactName;
	private TextView tvContactPhone;
	private ImageView imgAva;
	private ScrollViewX scrlView;
	private DatabaseHandler db;
	/**
	 * Scroll distance in pixels over which the action bar fades from transparent to opaque; the
	 * scroll listener drops it to 1 at the bottom of the content and restores 500 while scrolling
	 * within range.
	 */
	private int maxHeight = 500;
	private Drawable mActionBarDrawable;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.animation_enter_out, R.anim.animation_exit_out);
		setContentView(R.layout.activity_contact_detail);
		initActionBar();
		initView();
		initListener();
	}

	private void initActionBar() {
		mActionBarDrawable = getResources().getDrawable(R.drawable.ab_solid);
		// Starts fully transparent; the scroll listener raises the alpha as the content moves.
		mActionBarDrawable.setAlpha(0);
	}

	private void initListener() {
		btn_call_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Utils formats the number before it goes into the tel: URI for a direct call.
				String phoneNumber = Utils.formatPhoneNumber(contactObject.getPhoneNumber());
				Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
				startActivity(in);
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		scrlView.setOnScrollViewListener(new ScrollViewX.OnScrollViewListener() {
			@Override
			public void onScrollChanged(ScrollViewX scrollView, int x, int y, int oldx, int oldy) {
				mActionBarDrawable.setAlpha(getAlphaforActionBar(scrollView.getScrollY()));
				clamp(scrollView.getScrollY(),0, 1);
				// The last child is the content; when its bottom equals the visible bottom edge,
				// the view is at the end and maxHeight becomes 1, so the next alpha computation
				// returns 255 for any scroll above 1.
				View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
				int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
				if (diff == 0) {
					maxHeight = 1;
				}
			}
			
			// Maps the scroll offset linearly to an alpha of 0 to 255 over maxHeight: with
			// maxHeight 500 and scrollY 250, alpha is 255/500*250 = 127.5, truncated to 127, and
			// past maxHeight it is 255.
			private int getAlphaforActionBar(int scrollY) {
				int mHeaderColorHeight = maxHeight;
				int minDist = 0;
				if (scrollY > mHeaderColorHeight + minDist) {
					return 255;
				} else if (scrollY < minDist) {
					return 0;
				} else {
					// Restores the full fade distance once the scroll is back in range; the
					// current call still uses the value read into mHeaderColorHeight above.
					maxHeight = 500;
					int alpha = (int) ((255.0 / mHeaderColorHeight) * (scrollY));
					return alpha;
				}
			}
		});
	}

	/**
	 * Limits value to min..max, e.g. clamp(7, 0, 1) gives 1 and clamp(-3, 0, 1) gives 0.
	 */
	private static float clamp(float value, float min, float max) {
		return Math.max(Math.min(value, max), min);
	}

	private void initView() {
		mContext = DetailContactActivity.this;
		listAllPhone = new ArrayList<ContactObject>();
		scrlView = (ScrollViewX) findViewById(R.id.scrlView);
		mEmptyView = findViewById(R.id.rlloadingView);
		imgAva = (ImageView) findViewById(R.id.imgAva);
		pgLoading = (ProgressBar) mEmptyView.findViewById(R.id.pgLoading);
		txtLoading = (TextView) mEmptyView.findViewById(R.id.tvLoading);
		txtNodata = (TextView) mEmptyView.findViewById(R.id.tvLoadingNoData);
		// The adapter holds the same list object that the background task later appends to.
		mAdapter = new DetailContactAdapter(DetailContactActivity.this, listAllPhone);
		mListView = (ListView) findViewById(R.id.lvContact);
		mListView.setAdapter(mAdapter);
		// Sized here with no rows, and again after the rows are loaded.
		setHeightForListView();

		btn_back = findViewById(R.id.btn_back);
		btn_call_back = findViewById(R.id.btn_call_back);
		tvContactName = (TextView) findViewById(R.id.tvContactName);
		tvContactPhone = (TextView) findViewById(R.id.tvContactPhone);
		db = new DatabaseHandler(this);
		db.getReadableDatabase();
		// Without extras no contact is shown and no loading starts.
		if (getIntent().getExtras() != null) {
			contactObject = (ContactObject) getIntent().getExtras().getParcelable("contact");
			tvContactName.setText(contactObject.getName());
			tvContactPhone.setText(contactObject.getPhoneNumber());
			// Contacts without a photo URI get a default background image instead.
			if (contactObject.getUriPhoto() == null) {
				imgAva.setBackgroundResource(R.drawable.ava_bg_new);
			} else {
				imgAva.setImageURI(contactObject.getUriPhoto());
			}
			doGetContact();
		}
	}

	private void doGetContact() {
		new AsynsGetContactByName().execute();
	}

	private class AsynsGetContactByName extends AsyncTask<Void, Void, ArrayList<ContactObject>> {

		@Override
		protected ArrayList<ContactObject> doInBackground(Void... params) {
			// Runs off the UI thread; appends the database rows matching the contact's phone to
			// the shared list and returns that same list.
			listAllPhone.addAll(db.getAllContactByPhone(contactObject));
			return listAllPhone;
		}

		@Override
		protected void onPostExecute(ArrayList<ContactObject> listPhone) {
			super.onPostExecute(listPhone);
			// With rows, the adapter refreshes and the list is resized; with none, the loading
			// indicator and text give way to the no-data text.
			if (listPhone != null) {
				if (listPhone.size() > 0) {
					mAdapter.updateAdapter(listPhone);
					setHeightForListView();
				} else {
					pgLoading.setVisibility(View.GONE);
					txtLoading.setVisibility(View.GONE);
					txtNodata.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super so it replaces the default exit animation for this finish.
		overridePendingTransition(R.anim.slide_left_to_right, R.anim.slide_out_left);
	}

	void setHeightForListView() {
		// Posted so it runs after layout, when the list has a real width to measure its rows
		// against.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				if (mAdapter == null) {
					return;
				}
				mListView.setEmptyView(mEmptyView);
				// Total height is the padding plus each row's measured height plus one divider per
				// gap; e.g. 3 rows of 100 px, no padding and a 2 px divider give 300 + 2*2 = 304.
				int totalHeight = mListView.getPaddingTop() + mListView.getPaddingBottom();
				final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mListView.getWidth(),
						View.MeasureSpec.AT_MOST);
				for (int i = 0; i < mAdapter.getCount(); i++) {
					// Each row is built fresh from the adapter and measured with an AT_MOST width
					// and a zero (unspecified) height spec, so it reports its natural height.
					View mView = mAdapter.getView(i, null, mListView);
					if (mView != null) {
						// The row gets layout params before measuring because it has no parent
						// yet.
						mView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
						mView.measure(widthMeasureSpec, 0);
						totalHeight += mView.getMeasuredHeight();
					}
				}

				ViewGroup.LayoutParams params = mListView.getLayoutParams();
				params.height = totalHeight + (mListView.getDividerHeight() * (mListView.getCount() - 1));
				mListView.setLayoutParams(params);
				mListView.requestLayout();
			}
		});
	}
}
