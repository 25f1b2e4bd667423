/*
 * Renders one AlertInfo in a data-bound dialog that takes 80% of the screen width. The icon is
 * chosen by the alert's type, and type 3 makes the dialog non-cancelable. Dismissing the dialog
 * finishes the host activity, so the alert and its activity close together.
 */
package com.free.vpn.fast.speed.proxy.alert

import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.ads.data.AlertInfo
import com.free.vpn.fast.speed.proxy.R
import com.free.vpn.fast.speed.proxy.databinding.DialogBinding

class AlertDialogFragment : DialogFragment() {
    var alertInfo : AlertInfo? = null
    lateinit var databinding: DialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // alertInfo is assigned as a property by the caller before show, not passed through
        // arguments. When nothing assigned it, it is null here and the dialog is dismissed.
        if(alertInfo == null)
            dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        databinding = DataBindingUtil.inflate<DialogBinding>(inflater,
            R.layout.dialog, container, false)
        databinding.dialogModel = alertInfo
        databinding.fragment = this

        databinding.iconImg.setImageResource(
            alertInfo?.let {
                // Type 1 gets the notice icon; every other type, including 3, gets the upgrade
                // icon.
                if(it.type == 1)//notice
                    R.mipmap.pc_notice
                else//upgrade
                    R.mipmap.pc_upgrade
            }
            ?: -1 // 如果 alertInfo 为 null，返回资源 ID -1
        )

        return databinding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // 在对话框消失时结束当前页面
        requireActivity().finish()
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // Set the dialog width to 80% of the screen width and height to wrap_content
        val metrics = DisplayMetrics()

        dialog?.apply {
            // Only type 3 blocks cancelling by back or outside tap; a null info stays cancelable.
            setCancelable(alertInfo == null || alertInfo!!.type != 3)
        }

        // getRealMetrics includes the system bar areas, so on a display 1080 pixels wide the
        // dialog is 864 pixels wide.
        activity?.windowManager?.defaultDisplay?.getRealMetrics(metrics)
        dialog?.window?.setLayout((metrics.widthPixels * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
    }
}
