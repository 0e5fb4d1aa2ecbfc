package co.zalvevel.agruweather.controllers.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.zalvevel.agruweather.R;
import co.zalvevel.agruweather.controllers.Utils.UnitsConverter;
import co.zalvevel.agruweather.data.LocalDataManager;
import co.zalvevel.agruweather.models.Field;
import co.zalvevel.agruweather.models.Weather;

import java.util.ArrayList;

/**
 * Field weather cards Adapter.
 * 
 * Adapter with the customized field weather cards with basic information of a field. 
 * 
 */
public class FieldWeatherCardsAdapter extends ArrayAdapter<Field>
{
	/**
	 * Context Holder
	 */
	private Context mContext;
	
	/**
	 * Layout inflater
	 */
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Array with all the user fields
	 */
	private ArrayList<Field> mFields;
	
	/**
	 * Layout Components storage class
	 */
	private class ViewHolder
	{
		/*
		 * Data Components
		 */
		public TextView mWorkability;
		public TextView mRainfalls;
		public TextView mRainfallsProbability;
		public TextView mFieldName;
		public TextView mFieldArea;
		public TextView mMinMaxTemp;
		
		/*
		 * View Components
		 */
		public ImageView mDescriptionImage;
		public ImageView mWorkabilityIndicator;
		public RelativeLayout mDeleteButton;
	}
	
	/**
	 * Adapter Listener
	 */
	public interface FieldWeatherCardAdapterListener
	{
		/**
		 * Called whenever an item is selected by the user.
		 * 
		 * @param field
		 */
		public void onFieldWeatherCardSelected(Field field);
		
		/**
		 * Called whenever the delete button is pressed on a weather card.
		 * 
		 * @param index - position of the selected item
		 */
		public void onFieldWeatherCardDeleteButtonPressed(int index);
	}
	
	/**
	 * Adapter's Listener
	 */
	private FieldWeatherCardAdapterListener mFieldWeatherCardAdapterListener;
	
	
	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param fields
	 * @param listener
	 */
	public FieldWeatherCardsAdapter(Context context, ArrayList<Field> fields, FieldWeatherCardAdapterListener listener)
	{
		// Layout id 0 is never used for inflation because getView builds every card itself. The
		// same list is handed to both the base adapter and mFields, so they always agree.
		super(context, 0, fields);
		
		// Basic variables initialization
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		// This is the caller's list, not a copy. Removing or adding fields there must be followed
		// by notifyDataSetChanged before the cards match.
		mFields = fields;
		mFieldWeatherCardAdapterListener = listener;
	}
	
	
	/**
	 * All the view settings must be done on every creation.
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{		
		final ViewHolder holder;
		final Field selectedField;
		
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.field_weather_card, null);
			
			holder = new ViewHolder();
			holder.mDescriptionImage = (ImageView) convertView.findViewById(R.id.FWC_description_image);
			holder.mFieldName = (TextView) convertView.findViewById(R.id.FWC_field_name);
			holder.mFieldArea = (TextView) convertView.findViewById(R.id.FLD_country);
			holder.mMinMaxTemp = (TextView) convertView.findViewById(R.id.FWC_min_max_temp);
			holder.mWorkabilityIndicator = (ImageView) convertView.findViewById(R.id.RWD_workability_indicator);
			holder.mWorkability = (TextView) convertView.findViewById(R.id.RWD_workability);
			holder.mRainfalls = (TextView) convertView.findViewById(R.id.RWD_rainfalls);
			holder.mRainfallsProbability = (TextView) convertView.findViewById(R.id.RWD_rainfalls_probability);
			holder.mDeleteButton = (RelativeLayout) convertView.findViewById(R.id.FWC_delete_field_button);
			
			convertView.setTag(holder);	
		}
		else 
		{
			// A recycled card already carries the holder stored by setTag when it was first
			// inflated, so no findViewById lookup is repeated.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Card information 
		selectedField = mFields.get(position);
		holder.mFieldName.setText(selectedField.getName());
		// Example: an area of 12.5 shows as "<area label>: 12.5 ha".
		holder.mFieldArea.setText(mContext.getText(R.string.area) + ": " + selectedField.getArea() + " ha");
		
		// Weather description information
		Weather fieldCurrentWeather = selectedField.getCurrentWeather();
		// An icon name that is not recognised still shows the sunny image. getIcon() must not
		// return null, since equals is called on it.
		setDescriptiveImage(fieldCurrentWeather.getIcon(), holder.mDescriptionImage);
		
		if (fieldCurrentWeather.getMinTemperature() != Weather.INVALID_PARAMETER_VALUE)
		{
			// The unit is read on every bind, so a changed unit setting shows the next time the
			// card is drawn.
			String currentUnit = LocalDataManager.getInstance(mContext).getUserDataParam("temperature_unit", mContext);
			// Temperatures arrive in Celsius and are converted to the user's unit. Max is shown
			// before min, e.g. "T: 30° / 18°".
			int maxTemp = UnitsConverter.getInstance().fromCelsiusToUnit(fieldCurrentWeather.getMaxTemperature(), currentUnit, mContext);
			int minTemp = UnitsConverter.getInstance().fromCelsiusToUnit(fieldCurrentWeather.getMinTemperature(), currentUnit, mContext);
			String minMaxTemp = "T: " + maxTemp + "° / " + minTemp + "°";
			holder.mMinMaxTemp.setText(minMaxTemp);
		}
		else
			holder.mMinMaxTemp.setText("");
		
		// Only "workable", "caution" and "unworkable" change the indicator. Any other value leaves
		// the views as they were, and null throws.
		setWorkability(fieldCurrentWeather.getWorkability(), holder.mWorkabilityIndicator, holder.mWorkability);
		holder.mRainfalls.setText(fieldCurrentWeather.getRainfalls() + " " +  mContext.getString(R.string.mm));
		
		if (fieldCurrentWeather.getRainfallsProbability() != Weather.INVALID_PARAMETER_VALUE)
			holder.mRainfallsProbability.setText(fieldCurrentWeather.getRainfallsProbability() + " %");
		else
			holder.mRainfallsProbability.setText("");
		
		// A recycled card may still show the delete button of the field it showed before
		holder.mDeleteButton.setVisibility(RelativeLayout.INVISIBLE);
		
		// Click listeners of the card and its delete button
		View.OnClickListener fieldWeatherCardClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Select a field only if the delete button is not activated
				if (holder.mDeleteButton.getVisibility() == RelativeLayout.INVISIBLE)
					mFieldWeatherCardAdapterListener.onFieldWeatherCardSelected(mFields.get(position));
				else
					holder.mDeleteButton.setVisibility(RelativeLayout.INVISIBLE);
			}
		};
		
		View.OnLongClickListener fieldWeatherCardLongClickListener = new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// Returning true consumes the long press, so no click is fired after it and the
				// delete button is not hidden again straight away.
				holder.mDeleteButton.setVisibility(RelativeLayout.VISIBLE);
				return true;
			}
		};
		
		View.OnClickListener fieldWeatherCardDeleteClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the index is reported; the listener is expected to resolve it against the
				// same list this adapter shows.
				mFieldWeatherCardAdapterListener.onFieldWeatherCardDeleteButtonPressed(position);
			}
		};
		
		// Listeners are set again on every bind because they capture this position and holder. A
		// recycled view would otherwise act on the field it showed before.
		convertView.setOnClickListener(fieldWeatherCardClickListener);
		convertView.setOnLongClickListener(fieldWeatherCardLongClickListener);
		holder.mDeleteButton.setOnClickListener(fieldWeatherCardDeleteClickListener);
		
		return convertView;
	}
	
	
	/**
	 * Sets the workability sign and colors according to the received workability string.
	 * 
	 * @param workability  - workability obtained from the weather data.
	 * @param indicator    - view that contains the proper workability image.
	 * @param label        - text view that contains the short style workability data.
	 */
	private void setWorkability(String workability, ImageView indicator, TextView label)
	{
		// Matching is exact and case sensitive; workability must not be null.
		if (workability.equals("workable"))
		{
			indicator.setImageResource(R.drawable.ic_action_tractor_green);
			label.setTextColor(mContext.getResources().getColor(android.R.color.holo_green_dark));
			label.setText(mContext.getString(R.string.work));
		}
		else if (workability.equals("caution"))
		{
			indicator.setImageResource(R.drawable.ic_action_tractor_yellow);
			label.setTextColor(mContext.getResources().getColor(android.R.color.holo_orange_light));
			label.setText(mContext.getString(R.string.doubtful));
		}
		else if (workability.equals("unworkable"))
		{
			indicator.setImageResource(R.drawable.ic_action_tractor_red);
			label.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
			label.setText(mContext.getString(R.string.stop));
		}
	}
	
	
	/**
	 * Determines which image is going to show according to the icon's name of the weather data.
	 * 
	 * @param weatherIcon - icon's name of the weather data.
	 * @param view        - view where the weather image will be displayed.
	 */
	private void setDescriptiveImage(String weatherIcon, ImageView view)
	{
		// Names are compared exactly. Anything else, including an empty name, falls back to the
		// sunny image; null throws.
		if (weatherIcon.equals("ic_weather_sunny"))
			view.setImageResource(R.drawable.ic_weather_sunny);
		else if (weatherIcon.equals("ic_weather_sunny_cloudy"))
			view.setImageResource(R.drawable.ic_weather_sunny_cloudy);
		else if (weatherIcon.equals("ic_weather_cloudy"))
			view.setImageResource(R.drawable.ic_weather_cloudy);
		else if (weatherIcon.equals("ic_weather_rain"))
			view.setImageResource(R.drawable.ic_weather_rain);
		else if (weatherIcon.equals("ic_weather_electric_storm"))
			view.setImageResource(R.drawable.ic_weather_electric_storm);
		else if (weatherIcon.equals("ic_weather_snow"))
			view.setImageResource(R.drawable.ic_weather_snow);
		else
			view.setImageResource(R.drawable.ic_weather_sunny);
	}
}
