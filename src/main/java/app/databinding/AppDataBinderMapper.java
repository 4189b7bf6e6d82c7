/*
 * Maps data-binding layout resource ids and view tags to the binding classes for seven layouts,
 * and maps binding-variable ids to their names. A static table turns each layout resource id into
 * a local number from 1 to 7. getDataBinder switches on that number and constructs the binding
 * only after the root view's tag matches that layout's expected tag string. getLayoutId does the
 * reverse lookup from tag to resource id, and collectDependencies returns the base-adapters
 * library mapper as the single dependency.
 */
package app.databinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import au.gov.welsarix.centrelink.mygovauthenticator.R;

import app.auth.databinding.CodeGeneratorBindingImpl;
import app.auth.databinding.AuthCodeBindingImpl;
import app.auth.databinding.StatusBindingImpl;
import app.auth.databinding.LicenseBindingImpl;
import app.auth.databinding.LabelBindingImpl;
import app.auth.databinding.DialogBindingImpl;
import app.auth.databinding.WebViewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppDataBinderMapper extends DataBinderMapper {

    /**
     * Variable-id-to-name table read by convertBrIdToString; id 0 maps to "_all".
     */
    public static class BrIdMap {
        public static final SparseArray<String> namesById = new SparseArray<>(4);

        static {
            namesById.put(0, "_all");
            namesById.put(1, "busy");
            namesById.put(2, "model");
        }
    }

    /**
     * Tag-to-layout-resource-id table read by getLayoutId; each tag is "layout/" plus the layout
     * name plus "_0".
     */
    public static class LayoutIdMap {
        public static final HashMap<String, Integer> idsByTag = new HashMap<>(7);

        static {
            idsByTag.put("layout/activity_map_0", R.layout.activity_map);
            idsByTag.put("layout/activity_my_gov_code_generator_0", R.layout.activity_my_gov_code_generator);
            idsByTag.put("layout/fragment_auth_code_0", R.layout.fragment_auth_code);
            idsByTag.put("layout/help_item_0", R.layout.help_item);
            idsByTag.put("layout/list_item_license_0", R.layout.list_item_license);
            idsByTag.put("layout/list_item_license_text_0", R.layout.list_item_license_text);
            idsByTag.put("layout/mygov_dialog_message_modal_0", R.layout.mygov_dialog_message_modal);
        }
    }
    public static final SparseIntArray layoutIds;

    static {
        layoutIds = new SparseIntArray(7);
        layoutIds.put(R.layout.activity_map, 1);
        layoutIds.put(R.layout.activity_my_gov_code_generator, 2);
        layoutIds.put(R.layout.fragment_auth_code, 3);
        layoutIds.put(R.layout.help_item, 4);
        layoutIds.put(R.layout.list_item_license, 5);
        layoutIds.put(R.layout.list_item_license_text, 6);
        layoutIds.put(R.layout.mygov_dialog_message_modal, 7);
    }

    /**
     * Builds the binding for a single root view. For example, the help_item layout id maps to 4,
     * so the view's tag must equal "layout/help_item_0" and a StatusBindingImpl is returned; any
     * other tag throws IllegalArgumentException naming the layout.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // SparseIntArray.get returns 0 for an id that is not in layoutIds, so an unknown layout
        // fails the > 0 test and the method returns null without reading the tag.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A known layout whose root view has no tag cannot be matched, so it fails with
            // RuntimeException instead of returning null.
            if (tag == null) throw new RuntimeException("view must have a tag");
            switch (localizedLayoutId) {
                case 1: {
                    if ("layout/activity_map_0".equals(tag)) {
                        return new WebViewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_map is invalid. Received: " + tag);
                }
                case 2: {
                    if ("layout/activity_my_gov_code_generator_0".equals(tag)) {
                        return new CodeGeneratorBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_my_gov_code_generator is invalid. Received: " + tag);
                }
                case 3: {
                    if ("layout/fragment_auth_code_0".equals(tag)) {
                        return new AuthCodeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_auth_code is invalid. Received: " + tag);
                }
                case 4: {
                    if ("layout/help_item_0".equals(tag)) {
                        return new StatusBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for help_item is invalid. Received: " + tag);
                }
                case 5: {
                    if ("layout/list_item_license_0".equals(tag)) {
                        return new LicenseBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for list_item_license is invalid. Received: " + tag);
                }
                case 6: {
                    if ("layout/list_item_license_text_0".equals(tag)) {
                        return new LabelBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for list_item_license_text is invalid. Received: " + tag);
                }
                case 7: {
                    if ("layout/mygov_dialog_message_modal_0".equals(tag)) {
                        return new DialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for mygov_dialog_message_modal is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup; for a known layout, the first
        // view's tag must be non-null or RuntimeException is thrown.
        if (views == null || views.length == 0) return null;
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    /**
     * Both a null tag and an unknown tag yield 0.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) return 0;
        Integer tmpVal = LayoutIdMap.idsByTag.get(tag);
        return tmpVal != null ? tmpVal : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for an id that is not in namesById, so an unknown id gives
        // null.
        final String tmpVal = BrIdMap.namesById.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Each call builds a fresh one-element list.
        List<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new DataBinderMapperImpl());
        return result;
    }

}
