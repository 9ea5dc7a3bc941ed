/*
 * Binds a list of DocumentItem entries to list rows. Each row shows the item's name and an icon
 * chosen by its type. Rows are reused through a ViewHolder kept in the view's tag. Tapping a row
 * shows a short toast and hands the item's url to whatever app can view it.
 */
package com.norvetro.oep.ui.documents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvetro.oep.R;
import com.norvetro.oep.model.DocumentItem;

import java.util.ArrayList;

public class DocumentAdapter extends ArrayAdapter<DocumentItem> {
	private final Context context;
	private ArrayList<DocumentItem> documents;
	
	private static class ViewHolder{
		public TextView nameText;
		public ImageView iconImage;
		public View rowArea;		
	}
	
	public DocumentAdapter(Context context, ArrayList<DocumentItem> documents){
		// The -1 resource id is never used, because the overridden getView inflates its own
		// layout.
		super(context, -1,documents);
		
		this.context = context;
		this.documents=documents;
	} 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// Only a new row is inflated and given a holder; a recycled convertView already carries
		// one in its tag, which the cast below relies on.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_document, null);			
			ViewHolder holder = new ViewHolder();
			holder.nameText = (TextView)convertView.findViewById(R.id.txtName);
			holder.iconImage = (ImageView)convertView.findViewById(R.id.imgIcon);
			holder.rowArea = convertView.findViewById(R.id.lyArea);
			convertView.setTag(holder);
		}
		
		final DocumentItem item = this.documents.get(position);
		ViewHolder holder = (ViewHolder)convertView.getTag();
		holder.nameText.setText(item.name);				

		// Any type other than TYPE_NEWS, unknown ones included, gets the files icon.
		if(item.type == DocumentItem.TYPE_NEWS){
			holder.iconImage.setImageResource(R.drawable.ic_news);	
		}else{			
			holder.iconImage.setImageResource(R.drawable.ic_files);
		}		
		
		// The listener is replaced on every bind, so a recycled row opens the url of its current
		// item.
		holder.rowArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
								Toast.makeText(context, item.name, Toast.LENGTH_SHORT).show();
					    		Intent intent = new Intent(Intent.ACTION_VIEW);
					    		// NEW_TASK lets the call work when context is not an Activity;
					    		// startActivity throws ActivityNotFoundException when no app can
					    		// view the uri.
					    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    		intent.setData(Uri.parse(item.url));
					    		context.startActivity(intent);
			}
		});
		return convertView;		
	}	
	
	
	
}
