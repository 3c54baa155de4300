/*
 * Shows one menu item, received as JSON, in a bottom sheet where the buyer picks options and a
 * quantity before adding it to the cart. onCreate parses the item, and onViewCreated hands over to
 * initData, which fills the views and asks setOptionsV2 to build a row for each option. Every
 * row's listener flips the selected flags on the item's option list through selectItem, then calls
 * calculateTotalPrice, which derives the unit and line prices from those flags alone. The done
 * button checks that each mandatory group has a choice, then passes the item, its count and the
 * unit total to the ShopsMenuFragment found under the parent NavHostFragment.
 */
package com.cyvolia.utrac.buyer.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.NavHostFragment
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.activities.ShopsActivity
import com.cyvolia.utrac.buyer.entities.AdditionalOptions
import com.cyvolia.utrac.buyer.entities.OptionsList
import com.cyvolia.utrac.buyer.entities.ShopMenuEntity
import com.cyvolia.utrac.main.data.CountryProfile
import com.cyvolia.utrac.signup.helpers.ConfigPreferences
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_item_details.*
import java.util.Locale

class ItemDetailsBottomSheet : BottomSheetDialogFragment() {

    var shopMenuItem = ShopMenuEntity()
    var array = ArrayList<OptionsList>()
    var countryProfile = CountryProfile()
    var country = ""
    /**
     * After calculateTotalPrice this holds the unit price (chosen price plus additions), not the
     * line total; the option listeners also change it between recalculations.
     */
    var total = 0.0
    // The item's own price; a priced mandatory choice replaces it.
    var basePrice = 0.0
    /**
     * Tracks which of the two image sizes is showing, so each tap on the image switches to the
     * other one.
     */
    var isResized = false
    var fromBasket = false
    var position:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gson = Gson()
        // The item must arrive as JSON under "item_details"; Gson fills a ShopMenuEntity from it.
        shopMenuItem  = gson.fromJson(arguments?.getString("item_details"),
            ShopMenuEntity::class.java)
        // Captured before any choice can overwrite shopMenuItem.price, so calculateTotalPrice can
        // always start again from the original price.
        basePrice = shopMenuItem.price
        // Both names point to the same list, so flags set on items from array are the ones
        // calculateTotalPrice reads.
        array = shopMenuItem.options

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_item_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
       initData()


    }

    private fun getParentFrag(): ShopsMenuFragment {

        return parentFragment as ShopsMenuFragment
    }

    private fun getParentActivity(): ShopsActivity {

        return requireActivity() as ShopsActivity
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        total = shopMenuItem.price
        // The stored country picks the CountryProfile whose currency labels the option prices and
        // the total.
        country = ConfigPreferences.getString(ConfigPreferences.getPreferences(context),"Country")
        countryProfile = CountryProfile.getInsrtance(context, country)

        if (shopMenuItem.image != null){
            Picasso.get().load(shopMenuItem.image).into(itemImage)
        }



        // Each tap swaps the image between the large and small dimension pairs.
        itemImage.setOnClickListener {
            if (!isResized){
                itemImage.requestLayout()
                itemImage.layoutParams.height = resources.getDimension(R.dimen._232sdp).toInt()
                itemImage.layoutParams.width = resources.getDimension(R.dimen._279sdp).toInt()
                isResized = true
            }else{
                itemImage.requestLayout()
                itemImage.layoutParams.height = resources.getDimension(R.dimen._112sdp).toInt()
                itemImage.layoutParams.width = resources.getDimension(R.dimen._167sdp).toInt()
                isResized = false
            }
        }

        detailsItemName.text = "${shopMenuItem.title} (${shopMenuItem.weight})"
        detailsItemPrice.text = "${shopMenuItem.price} JDs"
        // A count of zero is raised to one, so the minus button's floor and the first total both
        // start from a single unit.
        if (shopMenuItem.count == 0){
            shopMenuItem.count=1
        }
        detailsItemsCount.text = "${shopMenuItem.count}"
        detailsItemDesc.text = shopMenuItem.description

        setOptionsV2()
        calculateTotalPrice()

        addBtn.setOnClickListener {
            shopMenuItem.count++
            detailsItemsCount.text = "${shopMenuItem.count}"
            calculateTotalPrice()
        }

        // The count never drops below one; taps at one do nothing.
        subBtn.setOnClickListener {
            if (shopMenuItem.count > 1){
                shopMenuItem.count--
                detailsItemsCount.text = "${shopMenuItem.count}"
                calculateTotalPrice()
            }

        }


        doneBtn.setOnClickListener {
            val note = addNote.text.toString()
            shopMenuItem.note = note
            shopMenuItem.count = shopMenuItem.count
            // Any group whose lowercased type starts with "mandatory", which covers both
            // "mandatory" and "mandatory_plus", must have at least one selected item, or the sheet
            // stays open with a toast naming that group.
            val missing = shopMenuItem.options.firstOrNull { group ->
                group.type.toLowerCase(Locale.US).startsWith("mandatory") && group.options.none { it.selected } }
            if (missing != null) {
                Toast.makeText(context, "Please choose ${missing.name}", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Recomputed here so total holds the unit price taken from the selection flags,
            // whatever the listeners left in it.
            calculateTotalPrice()

            Log.i("testItemDetailsCount",shopMenuItem.count.toString())

                (parentFragment as? NavHostFragment)?.childFragmentManager?.fragments?.forEach { navHostChild->
                    (navHostChild as? ShopsMenuFragment)?.let {
                        // Only a ShopsMenuFragment among the NavHostFragment's children gets the
                        // item; it receives the count and the unit total separately.
                        it.addToCart(shopMenuItem, shopMenuItem.count, total)
                        it.requireView().findViewById<ConstraintLayout>(R.id.floutingLayout).visibility = View.VISIBLE


                    }
                }
            dismiss()
        }


    }

    @SuppressLint("InflateParams")
    private fun setOptionsV2() {
        // Builds one titled block per option group: "optional" groups get checkbox rows, and every
        // other type gets radio rows. newPrice and additions are captured by the listeners and
        // keep their values across taps.
        total = shopMenuItem.price
        var newPrice = shopMenuItem.price
        var additions = 0.0
        Log.i("itemBasicPrice",total.toString())

        var layout = requireView().findViewById<LinearLayout>(R.id.layout)
        array.forEach { option ->
            var base: View = layoutInflater.inflate(R.layout.item_option, layout, false)
            layout.addView(base)
            var itemTitle = base.findViewById<TextView>(R.id.titleText)
            itemTitle.text = option.name
            val optionsLinearLayout = base.findViewById<LinearLayout>(R.id.optionsLinearLayout)
            option.options.forEachIndexed { index, item ->
                if (option.type.toLowerCase(Locale.US) == "optional"){
                    val child: View = layoutInflater.inflate(R.layout.item_option_optional, optionsLinearLayout, false)
                    optionsLinearLayout.addView(child)
                    val checkBox = child.findViewById<CheckBox>(R.id.optionCheckBox)
                    val priceText = child.findViewById<TextView>(R.id.titleText)
                    checkBox.text = item.name
                    checkBox.isChecked= item.selected
                    if (item.price != 0.0){
                        // Free options show no price text; this empty text is what the radio
                        // listener later tests before parsing a price.
                        priceText.text = StringBuilder().append(String.format(Locale.ENGLISH,"%.3f", item.price)).append(" ").append(countryProfile.currency).toString()
                    }

                    // Checking or unchecking only flips this item's flag and recalculates; several
                    // checkboxes in one group may be on together.
                    checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked){
                            total += item.price
                            total *= shopMenuItem.count
                            selectItem(true, option, item)
                            calculateTotalPrice()
                            Log.i("itemBasicPrice",total.toString())
                        }else{
                            total -= item.price
                            total *= shopMenuItem.count
                            selectItem(false, option, item)
                            calculateTotalPrice()

                        }
                    }

                }else{
                    val child: View = layoutInflater.inflate(R.layout.item_option_mandatory, optionsLinearLayout, false)
                    optionsLinearLayout.addView(child)
                    val radioButton = child.findViewById<RadioButton>(R.id.optionRadioButton)
                    val priceText = child.findViewById<TextView>(R.id.titleText)
                    radioButton.text = item.name
                    // The tag is this row's index in the group, which equals its child index in
                    // optionsLinearLayout because each item adds exactly one row in order.
                    radioButton.tag = index
                    radioButton.isChecked= item.selected
                    if (item.price != 0.0){
                        priceText.text = StringBuilder().append(String.format(Locale.ENGLISH,"%.3f", item.price)).append(" ").append(countryProfile.currency).toString()
                    }
                        if (item.selected){
                            // remember the initially selected option of this group
                            optionsLinearLayout.tag = index
                    }
                    // Each radio button sits in its own row, so the group is made exclusive by
                    // hand: the group layout's tag holds the index of the checked row, and that
                    // row is unchecked when another is chosen.
                    radioButton.setOnCheckedChangeListener { button, isChecked ->
                        if (isChecked){

                            val optionRow = button.parent
                            val optionsLayout = optionRow.parent
                            (optionsLayout as? LinearLayout)?.let { group ->
                                // uncheck the previously selected option of this group
                                (group.tag as? Int)?.let { checkedIndex ->
                                    if (checkedIndex >= 0){
                                        // Relies on the row layout having the radio button as
                                        // child 0 and the price text as child 1.
                                        val vv = group.getChildAt(checkedIndex) as? ConstraintLayout
                                        val prevBtn = vv?.getChildAt(0) as? RadioButton
                                        (vv?.getChildAt(1) as? TextView)?.let { prevPriceText ->
                                            val prevPrice = prevPriceText.text.toString()
                                            if (prevPrice.isNotEmpty()){
                                                // The price text is the number, a space, then the
                                                // currency, so "1.500 " followed by the currency
                                                // parses to 1.5.
                                                val spaceIndex = prevPrice.indexOf(" ")
                                                val withoutJinee = prevPrice.substring(0, spaceIndex)
                                                val prevPriceValue = withoutJinee.toDouble()
                                                if (option.type == "mandatory_plus"){
                                                    total-= prevPriceValue
                                                    total *= shopMenuItem.count
                                                }
                                            }
                                        }
                                        prevBtn?.let {
                                            // This fires the old button's listener with isChecked
                                            // false, which does nothing, so unflagging is done
                                            // just below.
                                            it.isChecked = false
                                            selectItem(false, option, option.options[checkedIndex])
                                        }
                                    }
                                }



                                // Records the new choice so the next tap in this group knows which
                                // row to clear.
                                group.tag = button.tag
                                (button.tag as? Int)?.let {
                                    selectItem(true, option, option.options[it])
                                }

                                calculateTotalPrice()


                            }


                            // After the display has been refreshed, a priced choice in a plain
                            // "mandatory" group also becomes the item's price, and total is
                            // rebuilt from it and the last remembered addition; other mandatory
                            // types store this price as the addition.
                            if (option.type == "mandatory"){
                                if (item.price != 0.0){

                                    newPrice = item.price
                                    shopMenuItem.price = item.price
                                    total = shopMenuItem.price + additions
                                    total *= shopMenuItem.count
                                }
                            }else{
                                additions = item.price
                                total += additions
                                total *= shopMenuItem.count
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the flag on selectedItem itself whenever a group with the same name as optionList holds
     * an item with the same name; matching more than once sets the same flag again.
     */
    internal fun selectItem(selection: Boolean, optionList: OptionsList, selectedItem: AdditionalOptions) {
        shopMenuItem.options.forEachIndexed { index, it ->
            if (it.name  == optionList.name)
                it.options.forEachIndexed { index, o ->
                    if(o.name == selectedItem.name)
                        selectedItem.selected = selection
                }
        }
    }

    /**
     * Rebuilds the price from basePrice and the selection flags alone. A selected priced item in a
     * group other than "mandatory_plus" or "optional" replaces the price, and the last such item
     * wins; items in those two types are added on. Example: base 2.0, a mandatory choice at 3.5,
     * optional extras at 0.5 and 0.25, count 2 gives a unit price of 4.25, and the display reads
     * 8.500 followed by the currency.
     */
    internal fun calculateTotalPrice()  {
        var newPrice = basePrice
        val itemCount = shopMenuItem.count
        var additions = 0.0
        //calculate adds price
        if (shopMenuItem.options.size>0){
            shopMenuItem.options.forEach { list ->
               if (list.options.size>0){
                   list.options.forEach { option ->
                           if (option.selected && option.price>0){


                               if (list.type.toLowerCase(Locale.US)!= "mandatory_plus" && list.type.toLowerCase(Locale.US)!= "optional"){
                                   newPrice = option.price
                               }else{
                                   additions += option.price
                               }
                           }
                   }

               }


            }
        }
        // The cart gets the unit price, and the item carries the price its choice sets.
        shopMenuItem.price = newPrice
        // The field keeps the unit price while the local total below is multiplied by the count
        // for display.
        this.total = newPrice + additions
        var total = (newPrice + additions)*itemCount


        // A total of zero or less shows an empty label instead of a price.
        val charSequence = if (total > 0) {
            String.format(Locale.ENGLISH,"%.3f", total) + " " + countryProfile.currency
        } else {
            ""
        }


        totalPriceWithAdds.text = charSequence

        Log.i("itemBasicPrice",total.toString())

    }

}
