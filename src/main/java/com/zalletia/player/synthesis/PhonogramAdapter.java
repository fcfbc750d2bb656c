/*
 * RecyclerView adapter that shows each PhonogramInfo's content as a plain TextView row. Tapping a
 * row posts message 21, carrying that entry's word, to the handler the owner supplied. The list is
 * held by reference, not copied, so later changes to it show after a refresh.
 */
package com.zalletia.player.synthesis;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of phonetics; tapping a row sends message 21 with its word under "word", to be spoken.
 */
public class PhonogramAdapter extends RecyclerView.Adapter<PhonogramAdapter.ViewHolder> {
	private List<PhonogramInfo> mData;
	private Handler mHandler;

	public PhonogramAdapter(List<PhonogramInfo> data, Handler handler) {
		mData = data;
		mHandler = handler;
	}

	/**
	 * Replaces the list and redraws every row; a null list is shown as empty because getItemCount
	 * returns 0.
	 */
	public void updateData(List<PhonogramInfo> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView textView = new TextView(parent.getContext());
		textView.setLayoutParams(new RecyclerView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The padding is in raw pixels, not dp, so its visual size depends on screen density.
		textView.setPadding(16, 8, 16, 8);
		return new ViewHolder(textView);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The click listener is rebound on every bind, so a recycled row speaks the word of the
		// item it now shows rather than its previous one.
		final PhonogramInfo info = mData.get(position);
		holder.textView.setText(info.getContent());
		holder.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// obtainMessage ties the message to mHandler, so sendMessage delivers it on that
				// handler's thread.
				Message msg = mHandler.obtainMessage(21);
				Bundle bundle = new Bundle();
				bundle.putString("word", info.getWord());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public int getItemCount() {
		return mData == null ? 0 : mData.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView textView;

		ViewHolder(TextView itemView) {
			super(itemView);
			textView = itemView;
		}
	}
}
