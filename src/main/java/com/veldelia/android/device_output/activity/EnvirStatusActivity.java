/*
 * Shows an explanation screen for a device's environment readings. onCreate reads the device name
 * from the launching Intent, then fills a background paragraph and four level rows, each a title
 * plus a detail, with wording chosen by substrings of that name. getIntentData must run before
 * initViews because initViews branches on the name field it sets. Two device families are
 * recognised, smoke detectors and methane or combustible-gas detectors; any other non-empty name
 * gets only the four titles.
 */
package com.veldelia.android.device_output.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.veldelia.android.activity.R;

public class EnvirStatusActivity extends Activity {
    /**
     * Background notes shown above the four levels; it keeps its layout text unless the name
     * matches one of the two recognised families.
     */
    private TextView tv_knowledge;
    private TextView tv_safe_title, tv_safe_detail;
    private TextView tv_little_title, tv_little_detail;
    private TextView tv_warn_title, tv_warn_detail;
    private TextView tv_alart_title, tv_alart_detail;

    /**
     * Device name from the "name" extra; stays null until getIntentData runs.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, because Android requires window features
        // to be requested before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dev_output_v2_envir_status_activity);

        getIntentData();
        initViews();
    }

    public void getIntentData(){
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        // If the "name" key is absent, name stays null and initViews leaves every view with its
        // layout text.
        name=bundle.getString("name");
    }

    public void initViews(){
        tv_knowledge= (TextView) findViewById(R.id.tv_dev_output_v2_envir_status_activity_knowledge);

        tv_safe_title= (TextView) findViewById(R.id.tv_dev_output_v2_envir_status_activity_item1_title);
        tv_little_title= (TextView) findViewById(R.id.tv_dev_output_v2_envir_status_activity_item2_title);
        tv_warn_title= (TextView) findViewById(R.id.tv_dev_output_v2_envir_status_activity_item3_title);
        tv_alart_title= (TextView) findViewById(R.id.tv_dev_output_v2_envir_status_activity_item4_title);

        tv_safe_detail= (TextView) findViewById(R.id.tv_dev_output_v2_envir_status_activity_item1_detail);
        tv_little_detail= (TextView) findViewById(R.id.tv_dev_output_v2_envir_status_activity_item2_detail);
        tv_warn_detail= (TextView) findViewById(R.id.tv_dev_output_v2_envir_status_activity_item3_detail);
        tv_alart_detail= (TextView) findViewById(R.id.tv_dev_output_v2_envir_status_activity_item4_detail);

        // The texts depend on the device type contained in the passed name
        if(name!=null&&!"".equals(name)){
            // Titles are set for any non-empty name, even one matching neither branch below, so
            // such a name shows numbered titles over layout-default details.
            tv_safe_title.setText("1.安全");

            tv_little_title.setText("2.警觉");

            tv_warn_title.setText("3.预警");

            tv_alart_title.setText("4.报警");

            // The smoke check comes first, so a name containing both the smoke and the gas
            // substrings gets the smoke texts.
            if(name.contains("感烟")){
                tv_knowledge.setText("本设备主要功能为烟雾探测，显示的环境温度值可能存在偏差，仅供参考。\n\n" +
                        "烟雾值的检测采用检测值减去烟雾平均值的方式，这样可以更好的反应环境中烟雾的变化趋势，也可以去除探测器个体差异。\n");

                // Smoke levels use fixed thresholds: a reading of 40 falls in the third row (35 to
                // below 55), and 55 or more is the alarm row. The rows are set out of order, but
                // each call targets its own view.
                tv_little_detail.setText("10≤烟雾浓度<35时，为警惕状态，用户需要警惕是否有烟雾产生。");
                tv_safe_detail.setText("烟雾浓度≤10时，为安全状态，不具危险性。");
                tv_warn_detail.setText("35≤烟雾浓度<55时，为预警状态，用户需要立即检查是否有烟雾产生，确保安全。");
                tv_alart_detail.setText("烟雾浓度时≥55时，为危险状态，感烟探测器报警，" + "用户应立即查看探测器周边烟雾情况，在确保安全的情况下，检查是否有烟雾产生。");
            }else if(name.contains("甲烷")||name.contains("可燃气")){
                tv_knowledge.setText("常识：\n1）可燃气体的爆炸下限（LEL）：是指可燃气体或蒸汽在空气中的最低爆炸浓度。\n" +
                        "2）可燃气体的爆炸上限（HEL）：是指可燃气体或蒸汽在空气中的最高爆炸浓度。\n" +
                        "3）可燃气体发生爆炸的条件：a.可燃气体在空气中的浓度大于最低爆炸浓度（LEL）小于最高爆炸浓度（HEL)。" +
                        "b.有点燃源：包括明火、电气火花、机械火花静电火花、高温化学反应等。\n" +
                        "4）可燃气体不会发生爆炸：当可燃气体在空气中的浓度小于最低爆炸浓度（LEL）或者大于最高爆炸浓度（HEL)都不会爆炸。\n" +
                        "5）天然气（甲烷）的爆炸下限为5%，爆炸上限为15%。天然气比空气轻，泄漏后会上升，应在距吊顶30cm安装探测器。\n" +
                        "6）液化石油气为丙烷气体，比空气重，泄漏后会下沉，不宜使用本设备探测。\n" +
                        "7）打火机内气体为丁烷，探测器必须通电5分钟后方可在距其进气口3cm以上、左右移动少量加气进行报警功能测试，测试后应通电不少于30分钟方可再次进行测试。\n" +
                        "注：连续、多次使用打火机加气测试易造成传感器寿命减少甚至损坏。\n\n" +

                        "探测器说明：\n" +
                        "本探测器用于检测天然气（甲烷）泄漏，报警设定值为8%LEL，当泄漏气体浓度大于8%LEL探测器会报警，报警灯点亮同时发出报警声音。" +
                        "如果探测器出现故障（短时间内气体浓度过冲，如用打火机近距离、大量加气测试），故障灯点亮同时发出故障声音。\n" +
                        "注意：探测器的报警设定值只是爆炸下限（LEL）的8%，探测器发生报警时是不满足爆炸条件的，请用户根据手机显示泄漏气体浓度及时处理。");

                // Gas levels are in percent of the lower explosive limit: a reading of 6%LEL lands
                // in the third row (5 to below 8), and 8%LEL matches the alarm set point described
                // in the background text.
                tv_little_detail.setText("2%LEL<天燃气浓度≤5%LEL时,为警惕状态，用户需警惕是否有天然气泄漏。");
                tv_safe_detail.setText("天燃气浓度≤2%LEL时,为安全状态，可正常使用燃气。");
                tv_warn_detail.setText("5%LEL≤天燃气浓度<8%LEL时，天然气泄漏，请停止燃气使用，检测天然气是否发生泄漏，确保安全使用。");
                tv_alart_detail.setText("天然气浓度≥8%LEL，探测器会发生报警。如将探测器与安装在任期管道阀（手柄）上的机械切断器正确连接，切断器会自动动作关闭燃气阀。" +
                                    "用户应停止燃气使用，通知物业或燃气公司人员对燃气管道进行检测。确认安全后，用户需要手动复位机械切断器。");
            }
        }
    }
}
