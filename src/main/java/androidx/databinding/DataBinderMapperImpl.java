package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by name, as the data binding compiler would generate it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new app.databinding.AppDataBinderMapper());
    }
}
