// Stand-in for the androidx.databinding.DataBinderMapperImpl the build tools generate for an app.
package androidx.databinding;

/** The app's mapper: com.aldabex.take.notes.DataBinderMapperImpl, with the ones it depends on. */
class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.aldabex.take.notes");
    }
}
