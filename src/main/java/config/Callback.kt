package config

typealias Callback<T> = callbacks.Callback<T>
