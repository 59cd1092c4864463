/*
 * Binds Product entries to expandable card views in a RecyclerView. onBindViewHolder fills every
 * text, colour and visibility on each call, because holders are reused for different positions.
 * Each holder records its bound position, so a tap can flip the expand flag on that Product. A
 * status code is turned into text by CodeMapper; the status letter picks the card background and
 * icon; and a name equal to the awaiting-server string greys the whole card. setData only swaps
 * the list reference, so the caller must notify the adapter of the change.
 */
package com.teltario.newaa.salesrecord;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.util.CodeMapper;
import com.teltario.newaa.util.Util;

import java.util.LinkedList;
import java.util.List;

public class SalesRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Starts as an empty list, so getItemCount is zero until setData is called.
	 */
	private List<Product> mProductList = new LinkedList<Product>();
	private Activity mActivity;
	private Resources mRes;

	public static final boolean LOG_ENABLED = true;
	public static final String LOG_TAG = "iChannel";

	/**
	 * Caches the card's child views. mPos is refreshed on every bind so that the click listener
	 * finds the current Product.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		protected TextView mProductName;
		protected TextView mDate;
		protected TextView mPoint;
		protected TextView mImei;
		protected TextView mSn;
		protected TextView mCn;
		protected TextView mActivateDateText;
		protected TextView mActivateDate;
		protected TextView mNote;
		protected TextView mNoteTag;
		protected CardView mCard;
		protected LinearLayout mDetailInfo;
		protected ImageView mArrow;
    	protected ImageView mArrowUp;
		protected ImageView mStatus;
		protected int mPos;
		protected boolean mExpand;

		public ViewHolder(View view){
			super( view );

			mProductName = (TextView) view.findViewById( R.id.productName );
			mDate = (TextView) view.findViewById( R.id.date );
			mPoint = (TextView) view.findViewById( R.id.point );
			mImei = (TextView) view.findViewById( R.id.imeiNumber );
			mSn = (TextView) view.findViewById( R.id.sn );
			mCn = (TextView) view.findViewById( R.id.cn );
			mActivateDateText = (TextView) view.findViewById( R.id.activateDateText );
			mActivateDate = (TextView) view.findViewById( R.id.activateDate );
			mNote = (TextView) view.findViewById( R.id.note );
			mNoteTag = (TextView) view.findViewById( R.id.noteTag );
			// The inflated item root must itself be the CardView, or this cast fails.
			mCard = (CardView) view;
			mDetailInfo = (LinearLayout) view.findViewById( R.id.detail_info);
			mArrow = (ImageView) view.findViewById( R.id.arrow );
			mArrowUp = (ImageView) view.findViewById( R.id.arrow_up );
			mStatus = (ImageView) view.findViewById( R.id.status );

			mExpand = false;
			view.setOnClickListener( itemClickListener );
		}

		/**
		 * The expand state is stored on the Product, not only on the views, so a recycled holder
		 * redraws it correctly on the next bind.
		 */
		View.OnClickListener itemClickListener = new View.OnClickListener(){
			@Override
			public void onClick( View view ){
				Product product = mProductList.get( mPos );
				boolean expand = !product.getExpand();
				product.setExpand( expand );
				if( expand ){
					mCn.setVisibility( View.VISIBLE );
					mActivateDate.setVisibility( View.VISIBLE );
					mActivateDateText.setVisibility( View.VISIBLE );
					mNoteTag.setVisibility( View.VISIBLE );
					mNote.setVisibility( View.VISIBLE );
					mArrowUp.setVisibility( View.VISIBLE );
					mArrow.setVisibility( View.GONE );
					// Expanding shows the detail block, but collapsing does not hide it again;
					// only the inner fields and arrows are toggled back.
					mDetailInfo.setVisibility( View.VISIBLE );
				}else{
					mCn.setVisibility( View.GONE );
					mActivateDate.setVisibility( View.GONE );
					mActivateDateText.setVisibility( View.GONE );
					mNoteTag.setVisibility( View.GONE );
					mNote.setVisibility( View.GONE );
					mArrowUp.setVisibility( View.GONE );
					mArrow.setVisibility( View.VISIBLE );
				}

				// The fade-in runs on the detail block on every tap, whether the card is expanding
				// or collapsing.
				Animation in_anim = AnimationUtils.loadAnimation(mActivity,android.R.anim.fade_in);
				mDetailInfo.startAnimation(in_anim);
			}
		};

	}


	SalesRecordAdapter(RecyclerView recyclerView, Activity activity) {
		super();
		mActivity = activity;
		mRes = mActivity.getResources();
	}

	/**
	 * Keeps the caller's list itself, so later changes the caller makes to that list appear here
	 * once the adapter is notified.
	 */
	public void setData(List data) {
		mProductList = data;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from( parent.getContext() ).inflate(R.layout.card_view, parent, false);
		return new ViewHolder( itemView );
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder rawHolder, int pos) {
		Product data = mProductList.get( pos );
		ViewHolder holder = (ViewHolder) rawHolder;
		holder.mProductName.setText( data.getName() );
		holder.mDate.setText( data.getDate() );
		holder.mPoint.setText( mRes.getString( R.string.point ) +" "+ data.getPoint() );
		holder.mImei.setText( mRes.getString( R.string.imei ) +" "+ data.getImei() );
		holder.mSn.setText( mRes.getString( R.string.cardview_sn ) +" "+ data.getSn() );
		holder.mCn.setText( mRes.getString( R.string.cardview_cn ) +" "+ data.getCn() );
		holder.mActivateDateText.setText( mRes.getString( R.string.activation_date ) +" " );
		holder.mActivateDate.setText( data.getActivateDate() );
		String status = data.getSnStatusCode();
		String text = "";

		// With a status code, the note area shows the mapped status text, and code "23" also
		// appends the note. With no code, only the raw note is shown.
		if(!TextUtils.isEmpty(status)){
      		text = CodeMapper.getSnStatusText(status, data.getBufferyDays(), mActivity);
			if(status.equals("23")){
				holder.mNote.setText(text + " " + data.getNote());
			}else {
				holder.mNote.setText(text);
			}
		} else {
			holder.mNote.setText( data.getNote() );
		}

		Util.log("iChannel_V2.6", "Status Code: "+status + "/Status Text:" + text);

		// Records which position this holder now shows; the click listener reads this value.
		holder.mPos = pos;
		boolean expand = data.getExpand();

		// "Q" gives a white card with no icon, "D" gives the invalid icon, and any other status
		// gives the default card colour with no icon.
		if( data.getStatus().equals( "Q" ) ){
			holder.mCard.setCardBackgroundColor( ContextCompat.getColor( mActivity, R.color.white ) );
			holder.mStatus.setVisibility( View.INVISIBLE );
		}else if( data.getStatus().equals( "D" ) ){
			holder.mCard.setCardBackgroundColor( ContextCompat.getColor( mActivity, R.color.bg_cardview ) );
			holder.mStatus.setImageResource( R.drawable.invalid );
			holder.mStatus.setVisibility( View.VISIBLE );
		}else{
			holder.mCard.setCardBackgroundColor( ContextCompat.getColor( mActivity, R.color.bg_cardview ) );
			holder.mStatus.setVisibility( View.INVISIBLE );
		}

		// Cards whose name equals the awaiting-server string are greyed throughout. Their note is
		// replaced by a fixed text, which overwrites the status text set above.
		if( data.getName().equals( mRes.getString( R.string.await_to_server_eng ) ) ){
			holder.mProductName.setTextColor( ContextCompat.getColor( mActivity, R.color.sales_record_title_gray ) );
			holder.mDate.setTextColor( ContextCompat.getColor( mActivity, R.color.sales_record_title_gray ) );
			holder.mPoint.setTextColor( ContextCompat.getColor( mActivity, R.color.sales_record_title_gray ) );
			holder.mImei.setTextColor( ContextCompat.getColor( mActivity, R.color.sales_record_title_gray ) );
			holder.mSn.setTextColor( ContextCompat.getColor( mActivity, R.color.sales_record_title_gray ) );
			holder.mCn.setTextColor( ContextCompat.getColor( mActivity, R.color.sales_record_title_gray ) );
			holder.mSn.setTextColor( ContextCompat.getColor( mActivity, R.color.sales_record_title_gray ) );
			holder.mActivateDate.setTextColor( ContextCompat.getColor( mActivity, R.color.sales_record_title_gray ) );
			holder.mActivateDateText.setTextColor( ContextCompat.getColor( mActivity, R.color.sales_record_title_gray ) );
			holder.mNote.setTextColor( ContextCompat.getColor( mActivity, R.color.sales_record_title_gray ) );
			holder.mNote.setText( mActivity.getResources().getString( R.string.sales_record_note_eng ) );
			holder.mNoteTag.setTextColor( ContextCompat.getColor( mActivity, R.color.sales_record_title_gray ) );
		}else{
			holder.mProductName.setTextColor( ContextCompat.getColor( mActivity, R.color.sales_record_title ) );
			holder.mDate.setTextColor( ContextCompat.getColor( mActivity, R.color.gray ) );
			holder.mPoint.setTextColor( ContextCompat.getColor( mActivity, R.color.gray ) );
			holder.mImei.setTextColor( ContextCompat.getColor( mActivity, R.color.gray ) );
			holder.mSn.setTextColor( ContextCompat.getColor( mActivity, R.color.gray ) );
			holder.mCn.setTextColor( ContextCompat.getColor( mActivity, R.color.gray ) );
			holder.mSn.setTextColor( ContextCompat.getColor( mActivity, R.color.gray ) );
			holder.mActivateDate.setTextColor( ContextCompat.getColor( mActivity, R.color.gray ) );
			holder.mActivateDateText.setTextColor( ContextCompat.getColor( mActivity, R.color.gray ) );
			holder.mNote.setTextColor( ContextCompat.getColor( mActivity, R.color.gray ) );
			holder.mNoteTag.setTextColor( ContextCompat.getColor( mActivity, R.color.gray ) );
		}

		// Visibility follows the Product's stored flag, matching what the click listener last set
		// for this entry.
		if( expand ){
			holder.mCn.setVisibility( View.VISIBLE );
			holder.mActivateDate.setVisibility( View.VISIBLE );
			holder.mActivateDateText.setVisibility( View.VISIBLE );
			holder.mNoteTag.setVisibility( View.VISIBLE );
			holder.mNote.setVisibility( View.VISIBLE );
			holder.mArrowUp.setVisibility( View.VISIBLE );
			holder.mArrow.setVisibility( View.GONE );
		}else{
			holder.mCn.setVisibility( View.GONE );
			holder.mActivateDate.setVisibility( View.GONE );
			holder.mActivateDateText.setVisibility( View.GONE );
			holder.mNoteTag.setVisibility( View.GONE );
			holder.mNote.setVisibility( View.GONE );
			holder.mArrowUp.setVisibility( View.GONE );
			holder.mArrow.setVisibility( View.VISIBLE );
		}
	}

	@Override
	public int getItemCount() {
		return mProductList.size();
	}

}
