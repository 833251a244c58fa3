/*
 * Lists the CountryManager's built-in countries in a RecyclerView and lets the user pick one. A
 * tap sets the manager's selected country, stores its mark under ".selectCountry" in the
 * "GeneralInfo" prefs and pops the back stack; the back arrow pops without changing anything. The
 * inner adapter and view holder read from the same list the manager owns, and the decoration adds
 * spacing below every row.
 */
package com.arcsoft.closeli.login.country;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.closeli.login.model.Country;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.arcsoft.closeli.utils.ScreenUtils;
import com.pixplus.aws.R;

import java.util.ArrayList;

public class CountryListFragment extends BaseFragment {

    private ImageView backButton;
    private RecyclerView countryList;

    /**
     * Attaches an empty arguments bundle; nothing here reads it.
     */
    public static CountryListFragment newInstance() {
        Bundle args = new Bundle();
        CountryListFragment fragment = new CountryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_country, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // Top padding equal to the status bar height keeps the header below the bar.
        view.findViewById(R.id.layParent).setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        // The context field comes from BaseFragment and must be a FragmentActivity for the cast;
        // popping returns to the screen that pushed this list.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FragmentActivity) context).getSupportFragmentManager().popBackStack();
            }
        });
        countryList = (RecyclerView) view.findViewById(R.id.rv_country_list);
        countryList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        countryList.setLayoutManager(layoutManager);
        // The adapter gets the manager's built-in list itself, not the server-supplied
        // supportedCountries.
        countryList.setAdapter(new CountryAdapter(CountryManager.getInstance().getCountries()));
        countryList.addItemDecoration(new CountryDividerDecoration());
    }

    class CountryDividerDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every row, the last one included, gets a bottom gap of divider_medium pixels.
            outRect.set(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.divider_medium));
        }
    }

    public class CountryAdapter extends RecyclerView.Adapter {
        private ArrayList<Country> countries;

        /**
         * Keeps the given list reference, so the adapter shows whatever that list holds when rows
         * are bound.
         */
        CountryAdapter(ArrayList<Country> countries1) {
            countries = countries1;
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }

        public CountryAdapter.CountryViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_support_country, parent, false);
            return new CountryViewHolder(view);
        }

        public void bindCountry(final CountryAdapter.CountryViewHolder holder, int position) {
            holder.nameView.setText(countries.get(position).getName());
            // The dialing code gets a plus sign, e.g. 351 is shown as "+351".
            holder.codeView.setText("+" + String.valueOf(countries.get(position).getCode()));
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read from the holder when tapped, since the bound position
                    // parameter is not final and the holder may be rebound later.
                    Country country = countries.get(holder.getAdapterPosition());
                    CountryManager.getInstance().setSelectedCountry(country);
                    // Stores the country mark, e.g. "PT", so the choice persists beyond this
                    // in-memory selection.
                    PrefsHelper.getInstance(context, "GeneralInfo").putString(".selectCountry", country.getMark()).commit();
                    ((FragmentActivity) context).getSupportFragmentManager().popBackStack();
                }
            });
        }

        public class CountryViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView nameView;
            public TextView codeView;

            public CountryViewHolder(View itemView) {
                super(itemView);
                rootView = itemView.findViewById(R.id.cl_root);
                nameView = (TextView) itemView.findViewById(R.id.tv_national_name);
                codeView = (TextView) itemView.findViewById(R.id.tv_national_code);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCountry((CountryViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }
}
