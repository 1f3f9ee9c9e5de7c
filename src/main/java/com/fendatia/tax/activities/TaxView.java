/*
 * Final activity that adds advertising to TaxActivity's screen. After the superclass has set up,
 * onCreate finds the banner and a fixed image. It attaches a listener whose a() and d() callbacks
 * hide the image and whose a(int) callback shows it. It makes the image open a store page when
 * tapped, and then calls j.a and adView.a in that order.
 */
package com.fendatia.tax.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fendatia.tax.TaxActivity;
import com.fendatia.taxzapfree.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.j;

public final class TaxView  extends TaxActivity {

	public TaxView() {
		super(false);
	}
	
   /**
    * Opens the market details page for the given package ID. If starting the activity throws, for
    * example when no app handles market links, a long toast is shown instead.
    */
   private void openStorePage(String packageToInstall) {
	   try {
		   Intent i = new Intent(Intent.ACTION_VIEW);
		   i.setData(Uri.parse("market://details?id=" + packageToInstall));
		   startActivity(i);
	   } catch (Exception e) {
		   Toast toast = Toast.makeText(this, "Unable to launch market", Toast.LENGTH_LONG);
		   toast.show();
	   }
   }
 
   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState) {
       // The superclass call must come first, because the views looked up below are only found
       // once a content view has been set.
       super.onCreate(savedInstanceState);  
       
       AdView adView = (AdView) findViewById(R.id.adView);  
       // Declared final so that the anonymous listener below can reach it.
       final ImageView fixedAd = (ImageView) findViewById(R.id.fixedAd);
        
       // The fixed in-house ad is shown only while no banner ad is available
       com.google.android.gms.ads.b listener = new com.google.android.gms.ads.b() {
    	   private void showFixedAd() {
    		   fixedAd.setVisibility(View.VISIBLE);
    	   }
    	   
    	   private void hideFixedAd() {
    		   fixedAd.setVisibility(View.GONE);
    	   }
    	   
           @Override
           public void a() {
   			   hideFixedAd();
           }
        
           @Override
           public void a(int errorCode) {
           	   showFixedAd();
           }
        
           @Override
           public void d() {
   			   hideFixedAd();
           }
        
   	   };

       fixedAd.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   // The package ID is fixed here, so the image always links to the same store
        	   // listing.
        	   openStorePage("com.fendatia.livefx");
           }   	  
       });

       j.a(this);
       adView.setAdListener(listener);        
       adView.a(new d_2.a().a());        
   }
   
}
