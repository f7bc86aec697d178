/*
 * Shows the progress and outcome of a supply-demand calculation log. The plugin registers itself
 * on the "progressbar" control, and each progress tick refreshes the form and feeds the stored
 * process rate back to the bar. After data binding, the status field drives several things:
 * whether the bar runs, the bar's color, the description label, and which result icon is shown.
 * Step-result cells in the entry grid are then tinted according to their value. Bar and cells are
 * only touched when the form actually has a "progressbar" control.
 */
package kd.scmc.invp.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.scmc.invp.common.consts.InvPlanLogConstants;
import kd.scmc.invp.common.helper.InvPlanHelper;

/**
 * 供需运算日志编辑插件。
 * 
 */
public class InvPlanLogEditPlugin extends AbstractBillPlugIn implements ProgresssListener {

	/**
	 * 注册监听。注意，是给进度条控件注册监听。
	 * 
	 * @param e
	 *            事件
	 */
	@Override
	public void registerListener(final EventObject e) {
		super.registerListener(e);
		final ProgressBar progressBar = getControl("progressbar");
		if (progressBar != null) {
			// The listener goes on the progress bar control, not on the form, so onProgress is
			// only called while the bar has been started.
			progressBar.addProgressListener(this);
		}
	}

	/**
	 * 进度条控件进度刷新。
	 * 
	 * @param evt
	 *            进度事件
	 */
	@Override
	public void onProgress(final ProgressEvent evt) {
		// Refresh is invoked before the rate is read, so that the value returned comes from the
		// refreshed model rather than from the data loaded when the form opened.
		getView().invokeOperation("refresh");
		final Integer processRate = (Integer) getModel().getValue(InvPlanLogConstants.PROCESS_RATE);
		evt.setProgress(processRate);
	}

	/**
	 * 数据加载完成后，调整对应显示的内容。
	 * 
	 * @param e
	 *            事件
	 */
	@Override
	public void afterBindData(final EventObject e) {
		super.afterBindData(e);
		final ProgressBar progressBar = this.getControl("progressbar");
		if (progressBar != null) {
			String status = (String) getModel().getValue(InvPlanLogConstants.STATUS);
			// The bar is only started for a running log; finished, failed and stopped logs just
			// show their final percentage.
			if (StringUtils.equalsIgnoreCase(status, InvPlanLogConstants.STATUS_RUNNING)) {
				progressBar.start();
			}

			final Integer processRate = (Integer) getModel().getValue(InvPlanLogConstants.PROCESS_RATE);
			// The bar's color and label are set before the percentage is applied, so the final
			// state appears in one pass.
			setProgressBarColorAndStatus(status);
			progressBar.setPercent(processRate);

			// 调整每一行的颜色
			Map<String, String> value2ColorMap = new HashMap<>();
			// Results missing from this map get no cell style and keep the grid's default color;
			// error and user stop share the same red.
			value2ColorMap.put(InvPlanLogConstants.STEP_RESULT_FINISH, "#1BA854");
			value2ColorMap.put(InvPlanLogConstants.STEP_RESULT_ERROR, "rgba(255,0,0,0.7)");
			value2ColorMap.put(InvPlanLogConstants.STEP_RESULT_USER_STOP, "rgba(255,0,0,0.7)");
			value2ColorMap.put(InvPlanLogConstants.STEP_RESULT_PART_ERROR, "#fdc200");
			setCellColor(getView(), InvPlanLogConstants.ENTRY_ENTITY, InvPlanLogConstants.STEP_RESULT, value2ColorMap);

			if (!StringUtils.equalsIgnoreCase(status, InvPlanLogConstants.STATUS_RUNNING)) {
				// A bar started above is stopped again unless the log is still running, so only a
				// running log keeps polling through onProgress.
				progressBar.stop();
			}
		}
	}

	// 根据运算状态显示不同的结果。
	private void setProgressBarColorAndStatus(String cStatus) {
		// Green is the success color; only the fail and user-stop branches replace it.
		String color = "#1BA854";
		Label processDescription = getControl("processdescription");
		// 根据日志状态，显示给定的状态。
		if (StringUtils.equalsIgnoreCase(cStatus, InvPlanLogConstants.STATUS_RUNNING)) {
			// 运算中，进度条颜色保持不变
			processDescription.setText(InvPlanHelper.loadKDString("运算中...", "InvPlanLogEditPlugin_0"));
			getView().setVisible(Boolean.FALSE, "imgerror", "imgsuccess");
			// Returning here skips the metadata update below, which is why a running log keeps the
			// bar's current color.
			return;
		} else if (StringUtils.equalsIgnoreCase(cStatus, InvPlanLogConstants.STATUS_FAIL)
				|| StringUtils.equalsIgnoreCase(cStatus, InvPlanLogConstants.STATUS_USER_STOP)) {
			// 运算失败
			color = "rgba(255,0,0,0.7)";
			// A user stop is shown with the same "failed" text and error icon as a real failure.
			processDescription.setText(InvPlanHelper.loadKDString("运算失败", "InvPlanLogEditPlugin_1"));
			getView().setVisible(Boolean.FALSE, "imgsuccess");
			getView().setVisible(Boolean.TRUE, "imgerror");
		} else {
			// 运算成功
			processDescription.setText(InvPlanHelper.loadKDString("运算成功", "InvPlanLogEditPlugin_2"));
			getView().setVisible(Boolean.FALSE, "imgerror");
			getView().setVisible(Boolean.TRUE, "imgsuccess");
		}

		Map<String, Object> fieldMap = new HashMap<>();
		fieldMap.put("fc", color);
		// The color is pushed as control metadata under the "fc" key, so it changes the bar's
		// rendering without touching the model.
		getView().updateControlMetadata("progressbar", fieldMap);
	}

	/**
	 * 调整列颜色。
	 * 
	 * @param view
	 *            视图
	 * @param entryKey
	 *            单据体标识
	 * @param fieldKey
	 *            字段标识
	 * @param value2ColorMap
	 *            值对应颜色
	 */
	private void setCellColor(IFormView view, String entryKey, String fieldKey,
			Map<String, String> value2ColorMap) {
		// A null view or a blank key makes the method a no-op.
		if (view == null || StringUtils.isBlank(entryKey) || StringUtils.isBlank(fieldKey)) {
			return;
		}
		IDataModel dataModel = view.getModel();
		EntryGrid entryGrid = view.getControl(entryKey);
		if (entryGrid == null) {
			return;
		}

		int rows = dataModel.getEntryRowCount(entryKey);
		List<CellStyle> cells = new ArrayList<>();
		for (int i = 0; i < rows; i++) {
			Object data = dataModel.getValue(fieldKey, i);
			// The raw cell value is looked up by its string form. For example, a row whose step
			// result equals STEP_RESULT_PART_ERROR gets "#fdc200".
			String color = value2ColorMap.get(data.toString());
			if (!StringUtils.isEmpty(color)) {
				CellStyle cell = new CellStyle();
				cell.setFieldKey(fieldKey);
				cell.setRow(i);
				cell.setForeColor(color);
				cells.add(cell);
			}
		}

		// The grid is only restyled and refreshed when at least one row matched a color.
		if (!cells.isEmpty()) {
			entryGrid.setCellStyle(cells);
			view.updateView(entryKey);
		}
	}

}
