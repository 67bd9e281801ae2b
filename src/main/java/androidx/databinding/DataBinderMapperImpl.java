package androidx.databinding;

/**
 * The mapper DataBindingUtil instantiates: it hands every layout to the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.altero.pugpigbolt.DataBinderMapperImpl());
  }
}
