/*
 * Shows a searchable list of countries, one checkbox row each, and records the one the user picks.
 * The constructor keeps the caller's list as the live rows and takes a full copy for filtering,
 * and filter() rebuilds the live list from that copy. Ticking a row stores its name and dial code
 * and tells the hosting RegisterActivity through doneSelectCountry(). The activity then reads the
 * choice back with getCountryName() and getCountryCode().
 */
package com.cyvolia.utrac.signup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.signup.activities.RegisterActivity;
import com.cyvolia.utrac.signup.objects.CountryObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegisterActivityCountriesRecyclerViewAdapter extends RecyclerView.Adapter<RegisterActivityCountriesRecyclerViewAdapter.ViewHolder> {
    /**
     * The caller's own list, not a copy: filter() clears and refills it, so the caller sees the
     * filtered rows too.
     */
    private List<CountryObject> countriesList;
    /**
     * Full copy taken once in the constructor; filter() always searches this, so clearing the live
     * list loses nothing.
     */
    private List<CountryObject> filterCountriesList = new ArrayList<>();
    /**
     * Both stay null until a row is ticked; the code drives which checkbox shows as checked.
     */
    private String selectedCode,selectedCountry;
    private Context context;
    public class ViewHolder extends RecyclerView.ViewHolder {
        public  TextView tvName;
        public  CheckBox chkSelected;

        public ViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.contactname);
            chkSelected = v.findViewById(R.id.contactcheck);
            chkSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final CheckBox imsgressed = (CheckBox) view;
                    // The tag is set to the row's country in onBindViewHolder, so a recycled
                    // holder always resolves to the country it currently shows.
                    CountryObject country = (CountryObject) imsgressed.getTag();

                    country.setSelected(true);
                    selectedCountry=country.getName();
                    selectedCode=country.getCode();
                    ((RegisterActivity)context).doneSelectCountry();

                }
            });
        }
    }

    public RegisterActivityCountriesRecyclerViewAdapter(Context context, List<CountryObject> countriesList){
        this.countriesList = countriesList;
        filterCountriesList.addAll(countriesList);
        this.context = context;
    }

    @Override
    public RegisterActivityCountriesRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_gallery_geo_span_filter_list_item, null);
        return new RegisterActivityCountriesRecyclerViewAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RegisterActivityCountriesRecyclerViewAdapter.ViewHolder holder, int position) {
        holder.tvName.setText(countriesList.get(position).getName());

        // Matching by dial code rather than by position keeps the tick on the right country after
        // filtering reorders rows.
        holder.chkSelected.setChecked(selectedCode != null && selectedCode.equals(countriesList.get(position).getCode()));

        holder.chkSelected.setTag(countriesList.get(position));
    }

    @Override
    public int getItemCount() {
        return countriesList.size();
    }

    public String getCountryName(){
        return selectedCountry;
    }
    public String getCountryCode(){
        return selectedCode;
    }

    /**
     * Case-insensitive substring match on the name, e.g. "GER" becomes "ger" and keeps both
     * "Germany" and "Niger"; an empty string restores every country.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        countriesList.clear();
        if (charText.length() == 0) {
            countriesList.addAll(filterCountriesList);
        } else {

            for (CountryObject contact : filterCountriesList) {
                if (contact.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    countriesList.add(contact);
                }
            }
        }
        notifyDataSetChanged();
    }

    public List<CountryObject> getCountryObjectList(){
        return countriesList;
    }
}
