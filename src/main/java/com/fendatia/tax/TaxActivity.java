/*
 * Runs an income tax calculator screen. It reads an amount, the period that amount covers, a tax
 * year, what the amount stands for, and an output period, then asks TaxCalculator to
 * reverse-calculate a full TaxResult and writes its figures into a breakdown table. Text edits,
 * key releases, spinner picks, radio changes and a return from the options screen all lead to
 * recalculate, which redraws every figure. An optional baseline result turns the display into a
 * TaxResultDifference against it. Some features are gated through RunTracker limits and
 * LicenceManager, and refusals become upgrade dialogs through showError.
 */
package com.fendatia.tax;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fendatia.tax.calculations.CurrencyFormat;
import com.fendatia.tax.calculations.EmptyTaxResult;
import com.fendatia.tax.calculations.CalculationException;
import com.fendatia.tax.calculations.RunTracker;
import com.fendatia.tax.calculations.TaxBand;
import com.fendatia.tax.calculations.TaxCalculator;
import com.fendatia.tax.calculations.TaxOptionsImpl;
import com.fendatia.tax.calculations.TaxResult;
import com.fendatia.tax.calculations.TaxResultDifference;
import com.fendatia.tax.calculations.TaxSettings;
import com.fendatia.tax.calculations.TaxSummary;
import com.fendatia.tax.calculations.TaxYearUtils;
import com.fendatia.tax.licensing.LicenceManager;
import com.fendatia.tax.licence.LicenceRequiredException;
import com.fendatia.taxzapfree.R;
import com.fendatia.views.CalculationListener;
import com.fendatia.views.GraphView;
import com.fendatia.views.ThemeHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Abstract, so a subclass supplies the licenceCheck flag through the constructor. The views are
 * looked up in onCreate, and most methods here use those fields, so they rely on onCreate having
 * run first.
 */
public abstract class TaxActivity extends AppCompatActivity implements CalculationListener
{

	/**
	 * Creates a Handler when the class loads; the instance is not kept.
	 */
	static
	{
		new Handler();
	}


	/**
	 * getOutputPeriod turns the checked button's id into an OutputPeriod.
	 */
	RadioGroup outputGroup;

	TextView errorText;

	/**
	 * getInputPeriod, getSelectedYear and getValueSource read these spinners by item id.
	 */
	Spinner periodSpinner, yearSpinner, valueSpinner;
	EditText grossInput;

	/**
	 * True runs LicenceManager checks and adds re-check buttons to dialogs; false puts the free
	 * label in the title and, after ten runs, shows the general upgrade prompt.
	 */
	private final boolean licenceCheck;

	/**
	 * Null until a recalculate gets past reading the year and periods; after a failed calculation
	 * it holds EmptyTaxResult.EMPTY.
	 */
	private TaxResult current;

	/**
	 * Non-null means comparison mode: figures are drawn from a TaxResultDifference of current
	 * against this result.
	 */
	private TaxResult baseline;

	private ImageView taxExpandArrow, pensionExpandArrow, niExpandArrow;

	/**
	 * These flags outlast recalculations, so rows rebuilt by recalculate keep the user's expand or
	 * collapse choice.
	 */
	private boolean taxExpanded, niExpanded, pensionExpanded;

	Button baselineButton, clearBaselineButton;
	
	private void refreshOptionsMenu()
	{
		invalidateOptionsMenu();
	}

	/**
	 * The amount as typed, in the input period; recalculate annualises it with annualFactor.
	 */
	private double grossValue;
	/**
	 * The buttons follow whether a baseline exists; either button may be null, so each is checked.
	 */
	private void updateButtons()
	{
		boolean enable = baseline != null;
		if (baselineButton != null)
			baselineButton.setEnabled(enable);
		if (clearBaselineButton != null)
			clearBaselineButton.setEnabled(enable);
	}

	private void resetSpinners()
	{
		yearSpinner.setSelection(0);
		valueSpinner.setSelection(0);
	}
	
	/**
	 * A baseline is taken only when there is no result yet or gross income is positive, matching
	 * the menu item's enabled state. checkLimit throws before the assignment, so a refused
	 * comparison leaves the old baseline in place.
	 */
	private void setBaseline()
	{
		if (current == null || current.grossIncome() > 0)
		{
			try
			{
				// checkLimit throws LicenceRequiredException when refused; showError turns that
				// into the upgrade prompt.
				RunTracker.INSTANCE.checkLimit("Comparison", 2);
				baseline = current;
				updateButtons();
				// Redraws at once so the screen switches into comparison mode.
				recalculate();
			}
			catch (LicenceRequiredException e)
			{
				showError(e);
			}
			
		}
	}
	
	/**
	 * Returns how many of the given periods make a year, so amount × factor annualises and amount
	 * ÷ factor converts back. Example: Monthly gives 12, so 2,000 a month becomes 24,000; Daily
	 * with 5 days a week gives 52 × 5 = 260. Annually and both percentage periods fall through to
	 * 1.0.
	 */
	private static double annualFactor(OutputPeriod inputPeriod, TaxSummary summary)
	{

		switch (inputPeriod)
		{
			case Monthly:
				return 12.0;
			case Weekly:
				return 52.0;
			case Fortnightly:
				return 26.0;
			case FourWeekly:
				return 13.0;
			case Daily:
				return 52.0F * summary.daysPerWeek();
			case Hourly:
				return 52.0F * summary.hoursPerWeek();
		}
		return 1.0;
	}
	
	private void startOptions(Context ctx)
	{
		// Started for a result so onActivityResult can recalculate with whatever settings the
		// options screen changed.
		Intent intent = new Intent(ctx, com.fendatia.taxzappro.OptionsActivity.class);
		startActivityForResult(intent, optionsRequestCode);
	}
	
	
	
	
	private void rotateArrow(ImageView arrow, boolean expand)
	{

		// Animates to 90 degrees for expanded and back to 0 for collapsed.
		arrow.animate().rotation(expand ? 90 : 0);
	}
	
	/**
	 * For percentage outputs this sets CurrencyFormat's 100% mark to the gross or net income of
	 * the given result. Other periods keep the 0.0 scale that recalculate sets first.
	 */
	private void setPercentageScale(TaxResult result, OutputPeriod period)
	{
		if (period == OutputPeriod.PercentageOfGross)
			CurrencyFormat.setScale(result.grossIncome());
		if (period == OutputPeriod.PercentageOfNet)
			CurrencyFormat.setScale(result.netIncome());
	}
	
	/**
	 * Null asks for the general pitch shown after many runs; a feature name gives a message about
	 * that feature.
	 */
	private void showUpgradePrompt(String featureName)
	{
		if (featureName != null)
			showLicenceDialog(this, getString(R.string.upgrade_title), getString(R.string.pitch_3, featureName));
		else
			showLicenceDialog(this, getString(R.string.pitch_2_title), getString(R.string.pitch_2));
	}
	
	/**
	 * Uses showUpgradeDialog, whose Continue button only closes it, while the licence dialog also
	 * resets the spinners.
	 */
	private void showFeaturePitch(String featureName)
	{

		showUpgradeDialog(this, getString(R.string.pitch_3_title),
				getString(R.string.pitch_3, featureName));
	}
	
	/**
	 * Maps a tax year to a spinner position counting back from 2020, the inverse of
	 * getSelectedYear. Example: 2018 gives position 2; 2021 gives -1, which falls back to position
	 * 0.
	 */
	private void selectYear(int year)
	{
		year = 2020 - year;
		if (year < 0 || year >= yearSpinner.getCount())
			year = 0;
		yearSpinner.setSelection(year);
	}

	
	/**
	 * Number of rows filled by the last recalculate; the toggles show only these, so unused rows
	 * stay hidden.
	 */
	private int pensionRowCount, taxRowCount, niRowCount;
	
	/**
	 * Order matters: recalculate puts pensionYou in row 0 and pensionHMRC in row 1.
	 */
	private TableRow[] pensionRows()
	{
		return new TableRow[] {
				(TableRow)findViewById(R.id.pensionRowYou),
				(TableRow)findViewById(R.id.pensionRowHMRC)
		};
	}
	
	private void updatePensionRows()
	{
		TableRow[] pensionRows = pensionRows();
		
		// Only the filled rows follow the expanded flag; the rest are always hidden, and the
		// stripes are redone because the visible set may have changed.
		for (int n = 0; n < pensionRowCount; ++n)
			pensionRows[n].setVisibility(pensionExpanded ? View.VISIBLE : View.GONE);
		for (int n = pensionRowCount; n < pensionRows.length; ++n)
			pensionRows[n].setVisibility(View.GONE);
		colourBreakdownRows();
	}
	
	
	/**
	 * The title shows a checking message while LicenceManager is initialised and asked to check.
	 * Any exception is printed and passed to showError rather than ending the activity. onCreate
	 * assigns errorText before calling this, which showError needs.
	 */
	private void checkLicence()
	{
		if (licenceCheck)
		{
			setTitle(String.format("%s %s",getString(R.string.app_name),getString(R.string.checking_license)));

			try
			{
				// ANDROID_ID is passed on as the device identifier.
				String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
				LicenceManager.Instance.initialise(this);
				LicenceManager.Instance.checkLicence(this, getPackageName(), deviceId);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				showError(e);
			}
		}
		else
			setTitle(String.format("%s %s", getString(R.string.app_name),  getString(R.string.free)));
	}
	
	/**
	 * Drops comparison mode and redraws plain results.
	 */
	private void clearBaseline()
	{
		baseline = null;
		updateButtons();
		recalculate();
	}
	
	
	/**
	 * Alternates two colours over visible rows only, so the stripes stay even when rows are
	 * hidden. The first visible row gets BandColour2. Example: rows A, B (hidden), C give A
	 * BandColour2 and C BandColour1.
	 */
	private void colourBreakdownRows()
	{
		Resources res = getResources();
		int band1Colour = res.getColor(R.color.BandColour1);
		int band2Colour = res.getColor(R.color.BandColour2);
		boolean colour1 = false;

		TableLayout table = (TableLayout)findViewById(R.id.breakdownTable);
		int rows = table.getChildCount();
		for (int n=0; n < rows; n++)
		{
			TableRow row = (TableRow)table.getChildAt(n);
			if (row != null && row.getVisibility() == View.VISIBLE)
			{
				row.setBackgroundColor(colour1 ? band1Colour : band2Colour) ;
				colour1 = !colour1;
			}
		}
	}
	
	
	/**
	 * Order matches niL1 and niL2 in recalculate.
	 */
	private TableRow[] niRows()
	{
		return new TableRow[] {
				(TableRow)findViewById(R.id.niLevel1),
				(TableRow)findViewById(R.id.niLevel2)
		};
	}


	/**
	 * Three rows, so recalculate can show at most three nonzero tax bands.
	 */
	private TableRow[] taxLevelRows()
	{
		return new TableRow[] {
				(TableRow)findViewById(R.id.taxLevel1),
				(TableRow)findViewById(R.id.taxLevel2),
				(TableRow)findViewById(R.id.taxLevel3)
		};
	}
	/**
	 * Serves as both input and output period. getInputPeriod never returns the two percentage
	 * values, and annualFactor treats them like Annually.
	 */
	public enum OutputPeriod
	{
		Annually,
		Monthly,
		Weekly,
		Fortnightly,
		FourWeekly,
		Daily,
		Hourly,
		PercentageOfGross,
		PercentageOfNet
	}

	/**
	 * Matched in onActivityResult to tell the options screen's return apart.
	 */
	private int optionsRequestCode = 99;

	/**
	 * Set on every non-null showError: true when that error was a licence refusal, which makes the
	 * error text open the market. showError(null) leaves it as it is.
	 */
	private boolean licenceBlocked = false;
	  
	/**
	 * Every text path ends here, so each parsed change triggers a full redraw.
	 */
	public void setGross(double gross)
	{
		grossValue = gross;
		recalculate();
	}

	public TaxActivity(boolean licenceCheck)
	{
		this.licenceCheck = licenceCheck;
	}
	
	/**
	 * Cannot be dismissed by tapping outside; the choices are the market, an optional licence
	 * re-check, and Continue.
	 */
	public void showUpgradeDialog(Context ctx, String title, String message)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		b.setTitle(title)
			.setIcon(R.drawable.ic_app_pro)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("Go to Market", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					openMarket();
				}
			});
		
		if (licenceCheck)
		{
			b.setNeutralButton("Re-Check licence", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					// The re-check starts before the dialog closes; its outcome is up to
					// LicenceManager.
					checkLicence();
					dialog.cancel();
				}
			});
		}
		b.setNegativeButton("Continue", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.cancel();
			}
		});
		
		
		AlertDialog alert = b.create();	
		alert.show();
	}
	
	/**
	 * Set and Clear baseline are never visible together. Set is enabled only for a positive
	 * gross income, the same test setBaseline applies.
	 */
	protected void updateOptionsMenu(Menu menu)
	{
		menu.findItem(R.id.menuSetBaseline).setEnabled(current != null && current.grossIncome() > 0);
		menu.findItem(R.id.menuSetBaseline).setVisible(baseline == null);
		menu.findItem(R.id.menuClearBaseline).setVisible(baseline != null);
		// Upgrade is offered only while LicenceManager reports no licence.
		menu.findItem(R.id.menuUpGrade).setVisible(!LicenceManager.Instance.isLicensed());
	}

	
	/**
	 * Null hides the error text. An exception whose class is exactly LicenceRequiredException, not
	 * a subclass, opens the upgrade prompt instead of showing text. Any other exception puts its
	 * message in errorText.
	 */
	public void showError(Exception e)
	{
		if (e == null)
			errorText.setVisibility(View.GONE);
		else
		{
			licenceBlocked  = e.getClass() == LicenceRequiredException.class;
			if (licenceBlocked)
				showUpgradePrompt(((LicenceRequiredException)e).getFeatureName());
			else
			{
				errorText.setText(e.getMessage());
				errorText.setVisibility(View.VISIBLE);
			}
		}	
	}
	
	/**
	 * Licensed users skip counting. Otherwise each call records one use through countRun, which
	 * also fills conditionMet, and the pitch appears once the count passes maxUsage and that flag
	 * is true. Example: with maxUsage 2, a count of 3 can trigger it.
	 */
	public void promptIfOverused(String forFeature, int maxUsage)
	{
		if (!LicenceManager.Instance.isLicensed())
		{
			AtomicReference<Boolean> conditionMet = new AtomicReference<Boolean>();
			int usage = RunTracker.INSTANCE.countRun(forFeature, conditionMet);
			if (usage > maxUsage && conditionMet.get())
			{
				showFeaturePitch(forFeature);
			}				
		}
	}
	
	/**
	 * Like showUpgradeDialog, but Not right now also resets the year and value spinners.
	 */
	public void showLicenceDialog(Context ctx, String title, String message)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		b.setTitle(title)
			.setIcon(R.drawable.ic_app_pro)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("Go to Market", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					openMarket();
				}
			});
		
		if (licenceCheck)
		{
			b.setNeutralButton("Re-Check license", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					checkLicence();
					dialog.cancel();
				}
			});
		}
		b.setNegativeButton("Not right now", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				resetSpinners();
				dialog.cancel();
			}
		});
		
		AlertDialog alert = b.create();
		
		alert.show();
	}
	
	
	/**
	 * Tapping the error opens the market only when the last shown error was a licence refusal.
	 */
	private final TextView.OnClickListener errorClickListener = new TextView.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{ 
			if (licenceBlocked)
				openMarket();
		}
    };
    /**
     * Shared by the year and period spinners; a new selection or the loss of one both redraw.
     */
    private final android.widget.AdapterView.OnItemSelectedListener periodListener = new android.widget.AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		{
			recalculate();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{
			recalculate();
		}
	};
	
	/**
	 * The input's hint mirrors the chosen value type, and the cast expects the adapter's items to
	 * be strings.
	 */
	private final android.widget.AdapterView.OnItemSelectedListener valueListener = new android.widget.AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		{
			grossInput.setHint((String)valueSpinner.getSelectedItem());
			recalculate();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{
			grossInput.setHint("");
			recalculate();
		}
	};
	


	
	/**
	 * Unlike the tax and pension toggles, NI expansion goes through a usage limit. checkLimit
	 * throws before the flag flips, so a refusal leaves the rows as they were.
	 */
	private final View.OnClickListener niToggleListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				RunTracker.INSTANCE.checkLimit("NI breakdown", 2);
				niExpanded = !niExpanded;
				rotateArrow(niExpandArrow, niExpanded);

				TableRow[] niRows = niRows();
				for (int n = 0; n < niRowCount; ++n)
					niRows[n].setVisibility(niExpanded ? View.VISIBLE : View.GONE);
				colourBreakdownRows();
			}
			catch (LicenceRequiredException e)
			{
				showError(e);
			}
		}
	};
	/**
	 * Flips the tax expansion and shows or hides only the rows recalculate filled.
	 */
	private final View.OnClickListener taxToggleListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			taxExpanded = !taxExpanded;
			rotateArrow(taxExpandArrow, taxExpanded);

			TableRow[] taxRows = taxLevelRows();
			for (int n = 0; n < taxRowCount; ++n)
				taxRows[n].setVisibility(taxExpanded ? View.VISIBLE : View.GONE);
			colourBreakdownRows();
		}
	};
	
	/**
	 * Flips the pension expansion; updatePensionRows applies it and recolours.
	 */
	private final View.OnClickListener pensionToggleListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			pensionExpanded = !pensionExpanded;
			rotateArrow(pensionExpandArrow, pensionExpanded);
			updatePensionRows();
		}
	};
	
	/**
	 * The graph screen gets the year through the static GraphView.setYear before it starts. With
	 * no year selected the error is shown and nothing starts.
	 */
	private final View.OnClickListener graphClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int year = 0;
			try
			{
				year = getSelectedYear();
			}
			catch (Exception e)
			{
				showError(e);
				return;
			}
			GraphView.setYear(year);
			Intent intent = new Intent(v.getContext(), com.fendatia.taxzappro.GraphActivity.class);
			startActivity(intent);
		}
	};
	

	/**
	 * Result code and data are ignored; any return from the options screen redraws.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == optionsRequestCode)
		{
			recalculate();
		}
	}
	
	
	
	public double getGross()
	{
		return this.grossValue;
	}
	
	/**
	 * Opens the pro package's market page; if no app can handle the URI, startActivity throws and
	 * the message goes to showError.
	 */
	public void openMarket()
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + getString(R.string.pro_package_name)));
			startActivity(intent);
		}
		catch (Exception e)
		{
			showError(e);
		}
	}
	
	
	
	
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		ActivityInitializer.setup(this);

		ThemeHelper.apply(this);

		// The layout must be set before the findViewById calls below.
		setContentView(R.layout.main);
		
		//Initialize modules
		TaxSettings.INSTANCE.load(this);
		
        // Set up code for capturing gross input
		grossInput = (EditText) findViewById(R.id.grossPay);
		// Three listeners feed the amount: key release, editor action and text change. Each parses
		// the text and calls setGross, so one edit can redraw more than once.
		grossInput.setOnKeyListener(keyListener);
		grossInput.setOnEditorActionListener(editorListener);
		grossInput.addTextChangedListener(textWatcher);

		// Set up code for year and period spinners
		yearSpinner = (Spinner) findViewById(R.id.yearSpinner);
		// The year spinner shares periodListener because any change only needs a redraw.
		yearSpinner.setOnItemSelectedListener(periodListener);
		periodSpinner = (Spinner) findViewById(R.id.inputPeriodSpinner);
		periodSpinner.setOnItemSelectedListener(periodListener);
		
		outputGroup = (RadioGroup)findViewById(R.id.rgOutput);
		outputGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) 
			{
				recalculate();
			}
			
		});
		
		// Spinner for different gross inputs
		valueSpinner = (Spinner) findViewById(R.id.valueType);
		valueSpinner.setOnItemSelectedListener(valueListener);

		taxExpandArrow = (ImageView)findViewById(R.id.expandImageTax);
		niExpandArrow = (ImageView)findViewById(R.id.expandImageNI);
		pensionExpandArrow = (ImageView)findViewById(R.id.expandImagePension);
		
		TableRow taxRow = (TableRow)findViewById(R.id.taxTotalRow);
		taxRow.setOnClickListener(taxToggleListener);
		((TextView)findViewById(R.id.taxLB)).setOnClickListener(taxToggleListener);
		((TextView)findViewById(R.id.totalTaxDetail)).setOnClickListener(taxToggleListener);
		taxExpandArrow.setOnClickListener(taxToggleListener);
		
		TableRow niRow = (TableRow)findViewById(R.id.niTotalRow);
		niRow.setOnClickListener(niToggleListener);
		((TextView)findViewById(R.id.niLB)).setOnClickListener(niToggleListener);
		((TextView)findViewById(R.id.totalNI)).setOnClickListener(niToggleListener);
		niExpandArrow.setOnClickListener(niToggleListener);
		
		TableRow pensionRow = (TableRow)findViewById(R.id.pensionRow);
		pensionRow.setOnClickListener(pensionToggleListener);
		((TextView)findViewById(R.id.pensionLB)).setOnClickListener(pensionToggleListener);
		((TextView)findViewById(R.id.pensionTotal)).setOnClickListener(pensionToggleListener);
		pensionExpandArrow.setOnClickListener(pensionToggleListener);

		findViewById(R.id.graphButton).setOnClickListener(graphClicked);

		// Assigned before checkLicence, which may call showError.
		errorText = ((TextView)findViewById(R.id.textError));
		errorText.setOnClickListener(errorClickListener);
		
		checkLicence();	

		// RunTracker is set up before this launch is recorded and before any limits are checked.
		RunTracker.INSTANCE.init(this);
		RunTracker.INSTANCE.recordRun();
		
		// Without licence checking, every launch from the tenth on shows the general upgrade
		// prompt.
		if (!licenceCheck)
		{
			if (RunTracker.INSTANCE.getRunCount() >= 10)
				showUpgradePrompt(null);
		}

		// Set last, once every view and listener exists; the change of selection reaches
		// periodListener and starts a redraw.
		selectYear(TaxYearUtils.currentTaxYear());
	}

	/**
	 * Inflates the menu; updateOptionsMenu sets which items show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	
	/**
	 * Frees what LicenceManager holds once the activity is gone.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		LicenceManager.Instance.release();
	}
	
	/**
	 * Any exception from a menu action goes to showError instead of propagating. Returning true
	 * marks every item as handled, including ids not listed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			switch (item.getItemId())
			{
				case R.id.menuShowOptions:
				{
					// The options screen is started with the base context.
					startOptions(this.getBaseContext());
					break;
				}
				case R.id.menuUpGrade:
				{
					openMarket();
					break;
				}
				case R.id.menuSetBaseline:
				{
					setBaseline();
					break;
				}
				case R.id.menuClearBaseline:
				{
					clearBaseline();
					break;
				}
			}
		}
		catch (Exception e)
		{
			showError(e);
		}
		return true;
	}
	
	
	/**
	 * Runs before each showing; recalculate calls invalidateOptionsMenu so this picks up new
	 * current and baseline values.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		updateOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Empty or non-numeric text such as "" or "12a" counts as 0 rather than leaving the old
	 * amount.
	 */
	private final TextWatcher textWatcher = new TextWatcher()
	{
 
		@Override
		public void afterTextChanged(Editable s)
		{
			try
			{
				double gross = Double.parseDouble(s.toString());
				setGross(gross);
				
			}
			catch (NumberFormatException e)
			{
				setGross(0.0);
			}
		}
	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	
	};

    /**
     * On key release the text is parsed the same way; returning false lets the key still reach the
     * EditText.
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				Editable ed = grossInput.getText();
				try
				{
					setGross(Double.parseDouble(ed.toString()));
				}
				catch (NumberFormatException e)
				{
					setGross(0.0);
				}
				
			}
			return false;
		}
	};

	/**
	 * Done returns false, leaving default handling. Other actions parse the text and return true
	 * only when it parses.
	 */
	private final TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener()
	{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			if (actionId == EditorInfo.IME_ACTION_DONE)
			{
				return false; 
			}
			else
			{
				Editable gross = v.getEditableText();
				try
				{
					setGross(Double.parseDouble(gross.toString()));
				}
				catch (NumberFormatException e)
				{
					setGross(0.0);
					return false;
				}
				return true;
			}
		}
	};

	
	/**
	 * Choosing a percentage output counts one use in promptIfOverused on every recalculate that
	 * reads it. With no button checked the id matches no case and the exception is thrown.
	 */
	private OutputPeriod getOutputPeriod() throws Exception
	{
		int id = outputGroup.getCheckedRadioButtonId();
		switch (id)
		{
			case R.id.ri4Weeks:
				return OutputPeriod.FourWeekly;
			case R.id.riDay:
				return OutputPeriod.Daily;
			case R.id.riFortnight:
				return OutputPeriod.Fortnightly;
			case R.id.riHour:
				return OutputPeriod.Hourly;
			case R.id.riMonth:
				return OutputPeriod.Monthly;
			case R.id.riPercentageOfGross:
			{
				promptIfOverused("Percentage of Gross breakdown", 2);
				return OutputPeriod.PercentageOfGross;
			}
			case R.id.riPercentageOfNet:
			{
				promptIfOverused("Percentage of Net breakdown", 2);
				return OutputPeriod.PercentageOfNet;
			}
			case R.id.riWeek:
				return OutputPeriod.Weekly;
			case R.id.riYear:
				return OutputPeriod.Annually;
		}
		throw new Exception("Select an output period");
	}
	
	/**
	 * Positions follow the spinner's order, not the enum's: FourWeekly is 2 and Fortnightly is 3.
	 */
	private OutputPeriod getInputPeriod() throws Exception
	{
		long selected = periodSpinner.getSelectedItemId();
		if (selected == AdapterView.INVALID_ROW_ID)
		{
			throw new Exception("Select a period");
		}
		switch ((int) selected)
		{
			case 0:
				return OutputPeriod.Annually;
			case 1:
				return OutputPeriod.Monthly;
			case 2:
				return OutputPeriod.FourWeekly;
			case 3:
				return OutputPeriod.Fortnightly;
			case 4:
				return OutputPeriod.Weekly;
			case 5:
				return OutputPeriod.Daily;
			case 6:
				return OutputPeriod.Hourly;
		}
		throw new Exception("Unknown Period");
	}
	
	/**
	 * Item ids 0 to 6 map in order to the value sources below; any other id is refused.
	 */
	private TaxCalculator.ValueSource getValueSource() throws Exception
	{
		long selected = valueSpinner.getSelectedItemId();
		if (selected == AdapterView.INVALID_ROW_ID)
		{
			throw new Exception("Select a value source");
		}
		switch ((int) selected)
		{
			case 0:
				return TaxCalculator.ValueSource.Gross;

			case 1:
				return TaxCalculator.ValueSource.Net;

			case 2:
				return TaxCalculator.ValueSource.Tax;

			case 3:
				return  TaxCalculator.ValueSource.NI;

			case 4:
				return TaxCalculator.ValueSource.TotalDeductions;

			case 5:
				return TaxCalculator.ValueSource.StudentLoan;

			case 6:
				return TaxCalculator.ValueSource.HMRCPension;

		}
		throw new Exception("Unknown Value Source Type");
	}
	
	
	/**
	 * Inverse of selectYear: id 0 is 2020, id 3 is 2017.
	 */
	private int getSelectedYear() throws Exception
	{
		long selected = yearSpinner.getSelectedItemId();
		if (selected == AdapterView.INVALID_ROW_ID)
		{
			throw new Exception("Select a year");
		}
		return 2020 - (int)selected;
	}
	
	public void recalculate()
	{
		try
		{
			// A new options object is built from the saved settings on each call, and the chosen
			// year is set on it.
			TaxOptionsImpl options = TaxSettings.INSTANCE.buildSummary();
			// Reset first so only percentage outputs get a scale, through setPercentageScale
			// below.
			CurrencyFormat.setScale(0.0);
			int selectedYear = getSelectedYear();
			options.setTaxYear(selectedYear);

			OutputPeriod inPeriod = getInputPeriod();
			OutputPeriod outPeriod = getOutputPeriod();

			// Example: 2,000 entered Monthly with Weekly output gives an annual gross of 24,000,
			// and every figure below is divided by 52.
			double inputTimes = annualFactor(inPeriod, options);
			double outputDivide = annualFactor(outPeriod, options);

			double gross = inputTimes * getGross();

			boolean noError = true;
			try
			{
				TaxCalculator.ValueSource valueSource = getValueSource();
				// The annual amount is read as the chosen value source, such as a net figure, and
				// the full result is worked back from it.
				current = TaxCalculator.reverseCalculate(options, gross, valueSource);
				if (current.grossIncome() < 0)
					throw new CalculationException("You cannot use gross values below 0");
				if (current.grossIncome() >= 1000000000)
					throw new CalculationException(String.format("Cannot display gross values above %s", CurrencyFormat.formatUnsigned(1E9)));
			}
			catch (Exception e2)
			{
				// A failure here does not abort: the empty result is drawn so old figures go, and
				// noError keeps the later showError(null) from hiding the message.
				current = EmptyTaxResult.EMPTY;
				showError(e2);
				noError = false;
			}


			// Comparison mode whenever a baseline is set.
			boolean actuallyShowingDifference = baseline != null;

			TaxResult forOutput = actuallyShowingDifference
					? new TaxResultDifference(current, baseline)
					: current;

			// In comparison mode percentages are taken of the baseline's gross or net.
			if (actuallyShowingDifference)
				setPercentageScale(baseline, outPeriod);
			else
				setPercentageScale(current, outPeriod);
			
			

			((TextView) findViewById(R.id.personalAllowance)).setText(
					CurrencyFormat.formatScaled(forOutput.totalAllowance() / outputDivide, actuallyShowingDifference));


			TextView[] taxLabels = new TextView[3];
			TextView[] taxValues = new TextView[3];
			TableRow[] taxRows = taxLevelRows();
			taxValues[0] = ((TextView) findViewById(R.id.taxL1));
			taxValues[1] = ((TextView) findViewById(R.id.taxL2));
			taxValues[2] = ((TextView) findViewById(R.id.taxL3));
			taxLabels[0] = ((TextView) findViewById(R.id.taxL1LB));
			taxLabels[1] = ((TextView) findViewById(R.id.taxL2LB));
			taxLabels[2] = ((TextView) findViewById(R.id.taxL3LB));

			TaxBand[] taxBands = forOutput.taxBands();
			taxRowCount = 0;
			if (taxBands != null)
			{
				for (int n = 0; n < taxBands.length; n++)
				{
					// Bands with zero tax are skipped, and the rest are packed into the first
					// rows in order. There are three rows, so at most three bands can be shown.
					if (taxBands[n].bandTax() != 0)
					{
						taxLabels[taxRowCount].setHint(" " + taxBands[n].describe(outputDivide));
						taxValues[taxRowCount].setHint(
								CurrencyFormat.formatScaled(taxBands[n].bandTax() / outputDivide, actuallyShowingDifference));
						taxRows[taxRowCount].setVisibility(taxExpanded ? View.VISIBLE : View.GONE);
						++taxRowCount;
					}
					else
						taxRows[n].setVisibility(View.GONE);
				}
				// Clears hints left from an earlier result in rows not filled this time.
				for (int n = taxRowCount; n < taxRows.length; ++n)
				{
					taxLabels[n].setHint(null);
					taxValues[n].setHint(null);
					taxRows[n].setVisibility(View.GONE);
				}
			}
			else
			{
				for (TableRow r : taxRows)
					r.setVisibility(View.GONE);
			}
			((TextView) findViewById(R.id.totalTaxDetail)).setText(
					CurrencyFormat.formatScaled(forOutput.taxDue() / outputDivide, actuallyShowingDifference));
					
					

			((TextView) findViewById(R.id.gross)).setText(
					CurrencyFormat.formatScaled(forOutput.grossIncome() / outputDivide, actuallyShowingDifference));

			
			TextView studentLoanEdit = ((TextView) findViewById(R.id.studentLoan));
			
			TableRow studentLoanRow = ((TableRow) findViewById(R.id.studentLoanRow));
			// The row follows the student loan option, not the size of the repayment.
			studentLoanRow.setVisibility(options.studentLoan() ? View.VISIBLE : View.GONE);
			if (options.studentLoan())
				studentLoanEdit.setText(
						CurrencyFormat.formatScaled(forOutput.studentLoanRepayment() / outputDivide, actuallyShowingDifference));
					
			// The pension block shows only for a positive deduction; its total adds the relief to
			// the deduction.
			boolean showPension = forOutput.pensionDeduction() > 0;
			
			TextView totalPension = (TextView) findViewById(R.id.pensionTotal);
			TableRow pensionRow = ((TableRow) findViewById(R.id.pensionRow));
			pensionRow.setVisibility(showPension ? View.VISIBLE : View.GONE);

			pensionRowCount = 0;
			if (showPension)
			{
				totalPension.setText(
						CurrencyFormat.formatScaled((forOutput.pensionDeduction() + forOutput.pensionRelief())/ outputDivide, actuallyShowingDifference));

				pensionRowCount = 2;
				TextView[] pensionValues = new TextView[]
						{
						((TextView) findViewById(R.id.pensionYou)),
						((TextView) findViewById(R.id.pensionHMRC))
				};

				pensionValues[0].setHint(
						CurrencyFormat.formatScaled(forOutput.pensionDeduction() / outputDivide, actuallyShowingDifference));

				pensionValues[1].setHint(
						CurrencyFormat.formatScaled(forOutput.pensionRelief() / outputDivide, actuallyShowingDifference));

			}
			// Applies the new count and expanded flag; a count of 0 hides both rows.
			updatePensionRows();

			TextView[] niLabels = new TextView[2];
			TextView[] niValues = new TextView[2];
			TableRow[] niRowsArray = niRows();
			niValues[0] = ((TextView) findViewById(R.id.niL1));
			niValues[1] = ((TextView) findViewById(R.id.niL2));
			niLabels[0] = ((TextView) findViewById(R.id.niL1LB));
			niLabels[1] = ((TextView) findViewById(R.id.niL2LB));
			TaxBand[] niBands = forOutput.nationalInsuranceBands();

			niRowCount = 0;
			if (niBands != null)
			{
				for (int n = 0; n < niBands.length; n++)
				{
					// Nonzero NI bands fill the two rows in order, as the tax bands do.
					if (niBands[n].bandTax() != 0)
					{
						niLabels[niRowCount].setHint(" " + niBands[n].describe(outputDivide));
						niValues[niRowCount].setHint(
								CurrencyFormat.formatScaled(niBands[n].bandTax() / outputDivide, actuallyShowingDifference));
						niRowsArray[niRowCount].setVisibility(niExpanded ? View.VISIBLE : View.GONE);
						++niRowCount;
					}
					else
						niRowsArray[n].setVisibility(View.GONE);
				}
				for (int n = niRowCount; n < niRowsArray.length; ++n)
				{
					niLabels[n].setHint(null);
					niValues[n].setHint(null);
					niRowsArray[n].setVisibility(View.GONE);
				}
			}
			else
			{
				for (TableRow r : niRowsArray)
					r.setVisibility(View.GONE);
			}
			((TextView) findViewById(R.id.totalNI)).setText(
					CurrencyFormat.formatScaled(forOutput.nationalInsurance() / outputDivide, actuallyShowingDifference));
					

			((TextView) findViewById(R.id.totalDeduct)).setText(
					CurrencyFormat.formatScaled(forOutput.totalDeductions() / outputDivide, actuallyShowingDifference));
					

			((TextView) findViewById(R.id.net)).setText(
					CurrencyFormat.formatScaled(forOutput.netIncome() / outputDivide, actuallyShowingDifference));

			// Done after every visibility change so the stripes match the final rows.
			colourBreakdownRows();
			
			// Hides the error text only when the calculation itself succeeded.
			if (noError)
			{
				this.showError(null);
			}
			TextView resultsLabel = (TextView)findViewById(R.id.resultsLabel);
			String resultsLabelText;
			if (actuallyShowingDifference)
			{
				// The baseline's gross goes back to the input period using the baseline's own
				// summary, so daily and hourly factors match its settings. Example: 26,000 a year
				// with Weekly input gives 500.
				double baselineDivide = annualFactor(inPeriod, baseline.summary());
				double baselineGross = baseline.grossIncome() / baselineDivide;				
				resultsLabelText = getString(R.string.baselineComparisonSet, 
						CurrencyFormat.formatAmount(baselineGross) + " " + inPeriod.toString() + forOutput.summary().toString());
			}
			else
				resultsLabelText = getString(R.string.baselineDefaultMessage);
			resultsLabel.setText(resultsLabelText);
			
			// Menu items depend on current and baseline, which may have just changed.
			refreshOptionsMenu();
			
		}
		catch (Exception e)
		{
			// A missing year, period or value source ends the redraw here and only the message is
			// shown.
			showError(e);
		}
	}
	
	
}
