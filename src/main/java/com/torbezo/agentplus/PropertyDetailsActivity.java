package com.torbezo.agentplus;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torbezo.agentplus.fragments.PropertyDetailsFragment;
import com.torbezo.agentplus.fragments.PropertyDetailsFragment.DetailSections;

/**
 * Shows the details fragment for one property. A "section" extra can open a section or a document
 * screen once, on launch.
 */
public class PropertyDetailsActivity extends SherlockFragmentActivity {

	/**
	 * Required; onCreate throws a RuntimeException when it is missing.
	 */
	public static final String PROPERTYID_INTENTEXTRA = "1e9474cd-a6d6-4662-a3c4-bcfbd5575067";
	
	private String mPropertyId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialise view
		setContentView(R.layout.propertydetails_view);
		
		// Enable the application icon as Up
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Get parameters from intent
		Intent intent = getIntent();
		mPropertyId = intent.getStringExtra(PROPERTYID_INTENTEXTRA);
		
		// Property id must be provided
		if(mPropertyId == null)
			throw new RuntimeException("PropertyID is expected in order to display property details");

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		int menu_itemid = item.getItemId();
		
		// Closing activity
		if(menu_itemid == android.R.id.home)
			finish();
		else handled = super.onOptionsItemSelected(item);
			
		return(handled);
	}	
	
	/**
	 * The fragment is reloaded on every start. The "section" extra is removed after use, so a
	 * later start does not open the section again.
	 */
	@Override
	public void onStart(){
		// Get reference to the property details fragment
		PropertyDetailsFragment detailFragment = (PropertyDetailsFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragmentPropertyDetails);
		
		// Initialise the data
		detailFragment.loadData(mPropertyId);
		
		// Get intent instructions from the activity intent
		Intent intent = this.getIntent();
		
		// Help process instructions from the activity intent
		processIntentInstructions(detailFragment, intent);
		
		// Remove the instructed intent extras
		intent.removeExtra("section");
		
		super.onStart();
	}

	/**
	 * Skipped when the activity is relaunched from history, so an old intent does not reopen a
	 * section. Unknown codes are ignored. "inv", "eof" and "sta" pass the code itself to the
	 * financial document launcher.
	 */
	private void processIntentInstructions(PropertyDetailsFragment fragment, Intent intent){
		
		// Look at using section for opening a section
		if(intent.hasExtra("section") && ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)){
			String section = intent.getStringExtra("section");
			
			if(section.equals("inv") == true){
				// Open the invoice document activity
				fragment.launchFinancialDocumentActivity(section);
			}
			else if(section.equals("eof") == true){
				// open end of financial year
				fragment.launchFinancialDocumentActivity(section);
			}
			else if(section.equals("sta") == true){
				// open the statements
				fragment.launchFinancialDocumentActivity(section);
			}
			else if(section.equals("ins") == true){
				// open the inspections
				fragment.launchInspectionDocumentActivity();
			}
			else if(section.equals("rnt") == true){
				// Open Rent section
				fragment.openSection(DetailSections.Rent);
			}
			else if(section.equals("inc") == true){
				// Open Income section
				fragment.openSection(DetailSections.Income);
			}
			else if(section.equals("ten") == true){
				// Open Tenancy section
				fragment.openSection(DetailSections.Tenancy);
			}
			else if(section.equals("apr") == true){
				// Open Services section
				fragment.openSection(DetailSections.Services);
			}
			else if(section.equals("ntf") == true){
				// Open Notifications section
				fragment.openSection(DetailSections.Notifications);
			}
			else if(section.equals("ser") == true){
				// Open Services section
				fragment.openSection(DetailSections.Services);
			}
			else if(section.equals("exp") == true){
				// Open Expenses section
				fragment.openSection(DetailSections.Expenses);
			}
			
		}		
	}
}
