package com.cylario.android.bean

import com.cylario.android.fragment.view.InputMsgView

/**
 * Wraps a single InputMsgView.ProgressState in a mutable property.
 */
class InputMsgDialogHelper(var event: InputMsgView.ProgressState)
