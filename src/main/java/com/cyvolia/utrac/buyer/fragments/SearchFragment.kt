/*
 * Shows a paged list of shops, fetched from the Parse cloud function "getCategoryShops", that the
 * user can search, and opens a chosen shop's menu. onCreateView wires the text field, the search
 * button, the SearchView, swipe-to-refresh and the adapter's load-more hook, and each of these
 * calls getAllData. getAllData records the term, builds the request map and, on a map reply,
 * clears the list when skip is 0, appends shops through getShops and tells the adapter whether
 * more pages remain. The shops list is the same instance the adapter shows, so it is changed in
 * place and followed by notifyDataSetChanged.
 */
package com.cyvolia.utrac.buyer.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.SearchView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.activities.ShopsActivity
import com.cyvolia.utrac.buyer.adapters.ListOfShopsAdapetOnSearch
import com.cyvolia.utrac.buyer.entities.MarketSubCategory
import com.cyvolia.utrac.buyer.entities.ShopSubCategoryEntity
import com.cyvolia.utrac.buyer.entities.SubCategoriesEntity
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseGeoPoint
import com.parse.ParseObject

import java.util.ArrayList
import java.util.HashMap

class SearchFragment : Fragment() {
    /**
     * Handed to the adapter at creation, so it is cleared and appended to, never reassigned.
     */
    var shops: ArrayList<ShopSubCategoryEntity> = arrayListOf()

    var shopsSize = 0
    /**
     * Fixed at construction and sent as category_id in every request built by getAllData.
     */
    val categoryID: String = ""
    private lateinit var shopsAdapter: ListOfShopsAdapetOnSearch
    /**
     * Set only by getShops after a successful reply and never reset here; until then the back
     * callback does nothing.
     */
    private var isLoaded = false
    /**
     * Term of the latest request, so load-more pages continue that query rather than whatever is
     * currently typed.
     */
    private var search = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Casts the host activity, so this throws if the fragment is attached to any other activity.
     */
    private fun getParentActivity(): ShopsActivity {
        return requireActivity() as ShopsActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        // First load: no subcategory, no term, first page.
        getAllData(true, "", "", 0)
        // The callback's owner is the fragment's view, so it goes away with the view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (isLoaded) {
                        try {
                            view.findNavController().popBackStack()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })

        // Shared by the text watcher and the search button; it holds the field's text after every
        // edit.
        var query: String = ""
        val editText = view.findViewById<EditText>(R.id.editTextSearch)
        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Emptying the field reloads the unfiltered first page.
                if (s != null && s.length == 0) {
                    getAllData(true, "", "", 0)
                }
            }

            override fun afterTextChanged(s: Editable?) {
                query = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        view.findViewById<ImageView>(R.id.imageView120).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // With an empty query the button only hides the keyboard.
                if (query.length > 0) {
                    getAllData(true, "", query, 0)
                }
                hideKeyBoard()
            }
        })
        view.findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query != null && query.length > 0) {
                    getAllData(true, "", query, 0)
                }
                hideKeyBoard()
                // Returning true marks the submit as handled, so SearchView runs no default action
                // of its own.
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText != null && newText.length == 0) {
                    getAllData(true, "", "", 0)
                }
                return true
            }
        })
        shopsAdapter = ListOfShopsAdapetOnSearch(shops, this, object : ListOfShopsAdapetOnSearch.OnCardClicked {
            override fun onCardClicked(
                shopID: String,
                shopName: String,
                shopImg: String,
                shopIcon: String,
                shopLoc: ParseGeoPoint,
                shopUserId: String
            ) {
                // The activity's category, menu and cart lists are cleared before navigating, so
                // the menu screen starts empty for the newly chosen shop.
                getParentActivity().shopCategories.clear()
                getParentActivity().shopMenuList.clear()
                getParentActivity().cartItems.clear()
                view.findNavController()
                    .navigate(
                        SearchFragmentDirections.actionSearchFragmentToShopsMenuFragment(
                            shopID, shopName, shopImg, shopIcon, shopLoc, null, false, shopUserId
                        )
                    )
            }
        })
        // Paging continues from the current list length, e.g. with 20 shops loaded the next
        // request sends skip 20, with the search term of the list shown.
        shopsAdapter.setOnLoadMoreTriggered {
            Log.i("testSizeHash", "${shops.size}")
            getAllData(true, "", search, shops.size)
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipeLayoutSearch)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Also set here so the spinner shows when refresh is started from code paths
                    // that reach this listener.
                    view.findViewById<SwipeRefreshLayout>(R.id.swipeLayoutSearch).isRefreshing = true
                    getAllData(true, "", "", 0)
                }
            })
        view.findViewById<RecyclerView>(R.id.list_recyclerSearch).layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<RecyclerView>(R.id.list_recyclerSearch).adapter = shopsAdapter
        val layoutManager2 = LinearLayoutManager(getContext())
        view.findViewById<RecyclerView>(R.id.list_recyclerSearch).layoutManager = layoutManager2
        view.findViewById<ImageView>(R.id.imageView31).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                view.findNavController().popBackStack()
            }
        })
        return view
    }

    /**
     * Builds the request from the subcategory and term, e.g. subCatId "" and search "Pizza" with
     * skip 0 sends category_id, search "pizza" and skip 0; when a subcategory is also given, the
     * term is sent without lowercasing.
     */
    private fun getAllData(isShops: Boolean, subCatId: String, search: String, skip: Int) {
        // Stored before the call, so a later load-more reuses this term even if this request
        // fails.
        this.search = search
        Log.i("information", "$isShops + $subCatId + $search + $skip")
        val data: HashMap<String, Any?> = HashMap()

        if (subCatId == "" && search == "") {
            data["category_id"] = categoryID
        }
        if (subCatId != "" && search == "") {
            data["category_id"] = categoryID
            data["sub_category_id"] = subCatId
        }

        if (subCatId == "" && search != "") {
            data["category_id"] = categoryID
            data["search"] = search.toLowerCase()
        }
        if (subCatId != "" && search != "") {
            data["category_id"] = categoryID
            data["sub_category_id"] = subCatId
            data["search"] = search
        }
        data["skip"] = skip
        ParseCloud.callFunctionInBackground("getCategoryShops", data, object : FunctionCallback<Any?> {
            override fun done(response: Any?, e: ParseException?) {
                // view is null once the fragment's view is destroyed, so replies that arrive
                // afterwards are dropped.
                val root = view ?: return
                if (e == null) {
                    Log.d("information", "true")
                    if (root.findViewById<SwipeRefreshLayout>(R.id.swipeLayoutSearch) != null) {
                        if (root.findViewById<SwipeRefreshLayout>(R.id.swipeLayoutSearch).isRefreshing) {
                            root.findViewById<SwipeRefreshLayout>(R.id.swipeLayoutSearch).isRefreshing = false
                        }
                    }
                    // Only a map reply is parsed; a null or list reply falls to the error branch.
                    if (response != null && response !is ArrayList<*>) {
                        val map: HashMap<String, Any?> = response as HashMap<String, Any?>
                        Log.d("information", map.toString())
                        // A skip of 0 marks a new query or refresh, so old results are discarded;
                        // later pages are appended.
                        if (skip == 0) {
                            shops.clear()
                        }
                        getShops(map)
                        shopsAdapter.notifyDataSetChanged()
                        // count is the total the server reports, e.g. count 45 with 40 shops
                        // loaded leaves paging on, and 45 loaded turns it off; the cast throws if
                        // the key is missing or not an Int.
                        val count = map["count"] as Int
                        Log.i("testSizeHash", count.toString() + " " + shops.size)
                        if (shops.size >= count) {
                            shopsAdapter.updateHasMoreItems(false)
                            shopsAdapter.finishLoading()
                        } else {
                            shopsAdapter.updateHasMoreItems(true)
                        }
                    } else {
                        root.findViewById<SwipeRefreshLayout>(R.id.swipeLayoutSearch).isRefreshing = false
                        Toast.makeText(getContext(), "Error happened", Toast.LENGTH_LONG).show()
                    }
                    shopsAdapter.notifyDataSetChanged()
                } else {
                    root.findViewById<SwipeRefreshLayout>(R.id.swipeLayoutSearch).isRefreshing = false
                    shopsAdapter.finishLoading()
                    Toast.makeText(getContext(), "Error happened", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Each reply row carries a "market" pointer with the shop's details, and that object carries a
     * "shopsubcategory" pointer; the casts throw if any of these, or "hours", is missing or of
     * another type.
     */
    private fun getShops(hashMap: HashMap<String, Any?>) {
        val shopList: ArrayList<ParseObject> = hashMap["shops"] as ArrayList<ParseObject>
        isLoaded = true
        for (shop in shopList) {
            //get shop
            val shopObject: ParseObject = shop["market"] as ParseObject
            val subCategory: ParseObject = shopObject["shopsubcategory"] as ParseObject
            val shopItem: MarketSubCategory = MarketSubCategory()
            val subCategoryEntity: SubCategoriesEntity = SubCategoriesEntity()

            val hours: HashMap<String, Any> = shopObject["hours"] as HashMap<String, Any>

            shopItem.openingHours = hours
            val shopName = shopObject.getString("shop")
            // The market's "shop" name is only logged; the displayed name comes from the row's
            // "name" at the assignment below.
            Log.i("shopName", shopName.toLowerCase())
            subCategoryEntity.subCategory = subCategory.getString("subcategory")
            subCategoryEntity.objectID = subCategory.objectId

            shopItem.shopName = shop.getString("name")
            shopItem.backgroundPhoto = shopObject.getString("background_photo")
            shopItem.description = shopObject.getString("description")
            shopItem.icon = shopObject.getString("icon")
            shopItem.subCategory = subCategoryEntity
            shopItem.objectID = shopObject.objectId
            shopItem.location = shopObject.getParseGeoPoint("locationmap")
            if (shop["user"] != null) {
                val shopUserID: ParseObject = shop["user"] as ParseObject
                if (shopUserID.objectId != null) {
                    shopItem.shopUserId = shopUserID.objectId
                    Log.d("TAG\u00a0menu\u00a0id", shopUserID.objectId)
                }
            }
            // shopItem only gathers the values; this entity is what the list holds, and its ID
            // fields are the market's objectId and the row's own objectId.
            val shopToAdd: ShopSubCategoryEntity = ShopSubCategoryEntity(
                shopItem.shopName,
                shopItem.alternativeName,
                shopItem.description,
                shopItem.backgroundPhoto,
                shopItem.icon,
                subCategoryEntity.subCategory,
                subCategoryEntity.objectID,
                shopItem.objectID,
                shop.objectId,
                shopItem.location,
                hours, false
            )
            // The owner id is copied only when the row has a user pointer with an id; otherwise
            // the entity keeps its default.
            if (shop["user"] != null) {
                val shopUserID: ParseObject = shop["user"] as ParseObject
                if (shopUserID.objectId != null) {
                    shopToAdd.shopUserId = shopUserID.objectId
                    Log.d("TAG\u00a0menu\u00a0id", shopUserID.objectId)
                }
            }
            Log.d("shopValue", shopToAdd.shopName)
            shops.add(shopToAdd)
            // Mirrors the list size after each added shop.
            shopsSize = shops.size
        }
    }

    private fun hideKeyBoard() {
        val inputManager: InputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view, a new unattached View is passed so the call still has a view to
        // read a window token from.
        inputManager.hideSoftInputFromWindow((requireActivity().currentFocus ?: View(activity)).windowToken, 0)
    }
}
