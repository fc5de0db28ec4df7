/*
 * Binds the fourteen annotated view fields of a ServicesView by id and clears them again on
 * unbind. ButterKnife.bind(this) in ServicesView uses this binder, so every id below must exist in
 * the layout that is added before that call.
 */
package com.calvedor.sender.view;

import android.view.View;

import butterknife.ButterKnife;

import com.calvedor.sender.R;

public class ServicesView$$ViewBinder<T extends ServicesView> implements ButterKnife.ViewBinder<T> {
  
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ll_washtype, "field 'llWashContainer'");
        // castView converts the found view to the declared field type. A view of another class
        // makes the bind fail with the same field text in its message.
        target.llWashContainer = finder.castView(view, R.id.ll_washtype, "field 'llWashContainer'");
        view = finder.findRequiredView(source, R.id.ll_treatment, "field 'llTreatment'");
        target.llTreatment = finder.castView(view, R.id.ll_treatment, "field 'llTreatment'");
        view = finder.findRequiredView(source, R.id.ll_additional, "field 'llAdditional'");
        target.llAdditional = finder.castView(view, R.id.ll_additional, "field 'llAdditional'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
        target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
        view = finder.findRequiredView(source, R.id.btn_ok, "field 'btnOK'");
        target.btnOK = finder.castView(view, R.id.btn_ok, "field 'btnOK'");
        view = finder.findRequiredView(source, R.id.btn_minus, "field 'btnMinus'");
        target.btnMinus = finder.castView(view, R.id.btn_minus, "field 'btnMinus'");
        view = finder.findRequiredView(source, R.id.btn_add, "field 'btnAdd'");
        target.btnAdd = finder.castView(view, R.id.btn_add, "field 'btnAdd'");
        view = finder.findRequiredView(source, R.id.tv_insurance, "field 'tvInsurance'");
        target.tvInsurance = finder.castView(view, R.id.tv_insurance, "field 'tvInsurance'");
        view = finder.findRequiredView(source, R.id.ll_insurance, "field 'llInsurance'");
        target.llInsurance = finder.castView(view, R.id.ll_insurance, "field 'llInsurance'");
        view = finder.findRequiredView(source, R.id.et_insurance, "field 'etInsurance'");
        target.etInsurance = finder.castView(view, R.id.et_insurance, "field 'etInsurance'");
        view = finder.findRequiredView(source, R.id.et_insurance_percent, "field 'etInsurancePercent'");
        target.etInsurancePercent = finder.castView(view, R.id.et_insurance_percent, "field 'etInsurancePercent'");
        view = finder.findRequiredView(source, R.id.tv_insurance_price, "field 'tvInsurancePrice'");
        target.tvInsurancePrice = finder.castView(view, R.id.tv_insurance_price, "field 'tvInsurancePrice'");
        // The size input container and its edit text are required here as well, even though
        // ServicesView may hide the container.
        view = finder.findRequiredView(source, R.id.dialog_container_input_size, "field 'inputSizeParent'");
        target.inputSizeParent = finder.castView(view, R.id.dialog_container_input_size, "field 'inputSizeParent'");
        view = finder.findRequiredView(source, R.id.dialog_edit_input_size, "field 'inputSizeEdit'");
        target.inputSizeEdit = finder.castView(view, R.id.dialog_edit_input_size, "field 'inputSizeEdit'");
    }

    @Override
    public void unbind(T target) {
        target.llWashContainer = null;
        target.llTreatment = null;
        target.llAdditional = null;
        target.tvName = null;
        target.btnOK = null;
        target.btnMinus = null;
        target.btnAdd = null;
        target.tvInsurance = null;
        target.llInsurance = null;
        target.etInsurance = null;
        target.etInsurancePercent = null;
        target.tvInsurancePrice = null;
        target.inputSizeParent = null;
        target.inputSizeEdit = null;
    }
}
