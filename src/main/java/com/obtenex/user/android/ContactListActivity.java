/*
 * Lets the user pick one phone contact and hands its name and number back to the calling activity.
 * onCreate wires a sticky-header list and a letter side bar, then getContact reads every phone row
 * from the contacts provider on a worker thread into the contacts list. A message to the Handler
 * then copies that list into the adapter on the main thread. Each row's one-character sortKey
 * drives both the header grouping and the side-bar jumps. The right title button returns the
 * checked row through setResult and closes the screen.
 */
package com.obtenex.user.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyLetterListView;

import java.util.ArrayList;

public class ContactListActivity extends BaseActivity implements
        MyLetterListView.OnTouchingLetterChangedListener,AdapterView.OnItemClickListener {

    private StickyListHeadersListView list;
    private MyLetterListView letter;
    private MyAdapter adapter;
    /**
     * Filled only by the worker thread in getContact; the adapter gets its own entries from it
     * through addAll once the handler message arrives.
     */
    private ArrayList<ContactMember> contacts;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
        aQuery.id(R.id.title).text("选择联系人");
        aQuery.id(R.id.left).visible().clicked(this);
        aQuery.id(R.id.right).visible().text("确定").clicked(this);
        list=(StickyListHeadersListView) findViewById(android.R.id.list);
        letter=(MyLetterListView) findViewById(R.id.sideBar);
        letter.setOnTouchingLetterChangedListener(this);
        contacts=new ArrayList<ContactMember>();
        // Single choice mode lets the list itself mark the tapped row, which is what
        // getCheckedItemPosition reads in onClick; onItemClick does nothing.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(this);
        adapter=new MyAdapter(this);
        list.setAdapter(adapter);
        // The adapter is already attached, so the notifyDataSetChanged after loading redraws the
        // list without further wiring.
        getContact();
	}
	   private void getContact()
	    {
	        new Thread()
	        {
	            @Override
	            public void run()
	            {
	                ContentResolver cr = getContentResolver();
	                // Name and sort key are read by index 0 and 1, so their order in the
	                // projection matters; number and contact id are looked up by column name.
	                // Sorting by sort_key keeps rows of one letter together, which the sticky
	                // headers and startIndexOf depend on. A contact with several numbers yields
	                // one row per number.
	                Cursor cursor=cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
	                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
	                        ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
	                        Phone.NUMBER}, null, null, "sort_key");
	                // On an empty result the loop is skipped, but the handler is still messaged
	                // and the list simply stays empty.
	                if (cursor.moveToFirst())
	                {
	                    do
	                    {
	                        ContactMember contact=new ContactMember();
	                        String contact_phone=cursor.getString(cursor.getColumnIndex(Phone.NUMBER));//联系人电话
	                        String name=cursor.getString(0);//联系人名字
	                        String sortKey = getSortKey(cursor.getString(1));
	                        int contact_id = cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));
	                        contact.contact_name=name;
	                        contact.sortKey=sortKey;
	                        contact.contact_phone=contact_phone;
	                        contact.contact_id=contact_id;
	                        // Rows without a display name are dropped.
	                        if (name!=null)
	                            contacts.add(contact);
	                    } while (cursor.moveToNext());
	                }
	                cursor.close();
	                // Adapter updates are posted to the handler instead of made here, so that the
	                // views are changed only from the main thread.
	                handler.sendMessage(handler.obtainMessage());
	            }
	        }.start();
	    }
	   /**
	    * This Handler is created with the activity, on the main thread, so handleMessage runs
	    * there; the message carries no data and only signals that contacts is complete.
	    */
	   private Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	           adapter.addAll(contacts);
	           adapter.notifyDataSetChanged();
	        }

	    };
	    // 得到拼音首字母
	    private String getSortKey(String sortKeyString)
	    {
	        // Keeps the upper-cased first character, so "li" gives "L". Anything outside A to Z,
	        // such as "3", or no sort key at all, becomes "#".
	        String key = TextUtils.isEmpty(sortKeyString) ? "#" : sortKeyString.substring(0, 1).toUpperCase();
	        if (key.matches("[A-Z]"))
	        {
	            return key;
	        }
	        else
	            return "#";
	    }
		/**
		 * Row checking is handled by the list's single choice mode, so nothing is needed here.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
		}

		/**
		 * Holds one phone row; sortKey is always the single character returned by getSortKey.
		 */
		private class ContactMember{
			private String contact_name;
			private int contact_id;
			private String sortKey;
			private String contact_phone;
		}

		@Override
		public void onTouchingLetterChanged(String s) {
	       // A letter with no contacts gives -1 and the list stays where it is.
	       int position = startIndexOf(s);
           if (position != -1) 
                list.setSelection(position);
		}
		
		/**
		 * Compares first characters in adapter order and returns the first match, which is the
		 * start of that letter's group because rows arrive sorted. With rows A, A, L, M, touching
		 * "L" returns 2.
		 */
		private int startIndexOf(String letter)
		{
            char first = letter.charAt(0);
	        for (int i = 0; i < adapter.getCount(); i++)
	        {  
	            ContactMember item = adapter.getItem(i);
	            String sortKey=item.sortKey;
	            char sort = sortKey.charAt(0);
	            if (sort == first)
	                return i;
	        }
			return -1;
		}
	    @Override  
	    public void onClick(View v) {  
	       super.onClick(v);  
	       if(v.getId()==R.id.right){
	    	   // When no row is checked, a toast is shown and the screen stays open.
	    	   if(list.getCheckedItemPosition()==ListView.INVALID_POSITION){
	    		   Util.ShowToast(this, "请选择一个联系人！");
	    	   }else{
	    		   // The caller reads the result from the "contact_name" and "contact_phone"
	    		   // extras.
	    		   ContactMember mem=adapter.getItem(list.getCheckedItemPosition());
	    		   Intent data=new Intent();
	    		   data.putExtra("contact_name",mem.contact_name);
	    		   data.putExtra("contact_phone", mem.contact_phone);
	    		   setResult(RESULT_OK, data);
	    		   finish();
	    		   
	    	   }
	       }
	    }  

		private class MyAdapter extends ArrayAdapter<ContactMember> implements StickyListHeadersAdapter{

			public MyAdapter(Context context) {
				// Resource id 0 is passed because getView inflates its own row layout and never
				// uses the superclass's default view.
				super(context, 0);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
			     if(convertView==null){
			    	 convertView=getLayoutInflater().inflate(R.layout.my_checked_item, null);
			     }
			     CheckedTextView tv=(CheckedTextView) convertView.findViewById(R.id.checked_item);
			     ContactMember mem=getItem(position);
			     tv.setText(mem.contact_name);
				return convertView;
			}

			@Override
			public long getHeaderId(int position) {
				ContactMember contactMember = getItem(position);
				// The id is the sort-key character code minus 32, for example 'L' (76) gives 44
				// and '#' (35) gives 3. Neighbouring rows with the same letter get the same id and
				// so share one header.
				return contactMember.sortKey.charAt(0)-32;
			}

			@Override
			public View getHeaderView(int position, View convertView,
					ViewGroup parent) {
			     if(convertView==null){
			    	 convertView=getLayoutInflater().inflate(R.layout.photo_group, null);
			     }
			     ContactMember contactMember = getItem(position);
			     TextView tv=(TextView) convertView.findViewById(R.id.photo_title);
			     tv.setText(contactMember.sortKey);
				return convertView;
			}
			
		}
  

}
