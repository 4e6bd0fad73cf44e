package androidx.databinding

/**
 * What the data-binding compiler generates for DataBindingUtil, which loads it: the app's binding
 * classes are made by their own inflate methods, so it maps no layout.
 */
class DataBinderMapperImpl : MergedDataBinderMapper()
