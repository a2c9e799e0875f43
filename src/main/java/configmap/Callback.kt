package configmap

typealias Callback<T> = callbacks.Callback<T>
