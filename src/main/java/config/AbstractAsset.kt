package config

typealias AbstractAsset = app.audio.AudioAsset
