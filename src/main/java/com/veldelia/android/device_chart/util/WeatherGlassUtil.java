/*
 * Draws a thermometer view: a white tube, a coloured bulb, ten ticks from 40 ℃ down to -5 ℃, a
 * coloured fill up to the current temperature, and a pointer with the value. Callers set the
 * colour and temperature first; setTemperature and setColor only store values, while
 * setTemperatureNotInUiThread also requests a redraw. Each onDraw rebuilds the tick positions and
 * reads them back to place the fill.
 */
package com.veldelia.android.device_chart.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WeatherGlassUtil extends View{
    
    private int temperature = 0;
    
    private String type;
    
    /**
     * Tube width in pixels; the bulb radius below also sets how far the tube's bottom sits above
     * the view's bottom edge.
     */
    private float rectWidth = 60;
    
    private float rectHeight;
    
    private float circleRadius = 60;
    
    /**
     * Bottom y of each tick, top to bottom, rebuilt on every draw.
     */
    private List<Float> scaleList = new ArrayList<Float>();
    
    private int color;
    
    public WeatherGlassUtil(Context context) {  
       super(context); 
 
   }  
  
   public WeatherGlassUtil(Context context, AttributeSet attrs) {  
       super(context, attrs);  
   }  
   
   public WeatherGlassUtil(Context context, AttributeSet atts, int defStyle) {  
         super(context, atts, defStyle);  
  }
   
   public int getTemperature() {
       return temperature;
   }

   public void setTemperature(int temperature) {
       this.temperature = temperature;
   }
   
   public int getColor() {
        return color;
    }

   public void setColor(int color) {
     this.color = color;
   }
   
   public String getType() {
       return type;
   }

   public void setType(String type) {
       this.type = type;
   }
   
   @Override
   protected void onDraw(Canvas canvas) {
       super.onDraw(canvas);
       // 整个画布的宽度
       int width_total = this.getWidth();
       // 整个画布的高度
       int height_total = this.getHeight();
       // 设置画笔的颜色
       Paint paint1 = new Paint();
       paint1.setColor(Color.WHITE);
       // 创建矩形
       RectF rect1 = new RectF();
       rect1.left = (float) (width_total/2.0 - rectWidth/2.0);
       rect1.top = 0;
       rect1.right = (float) (width_total/2.0 + rectWidth/2.0);
       // The tube stops at the bulb's centre, so the bulb covers its lower end.
       rect1.bottom = height_total - circleRadius;
       rectHeight = height_total - circleRadius;
       // 绘制矩形
       canvas.drawRect(rect1, paint1); 
       
       // 绘制实心圆  形如温度计的液体部分
       Paint paint2 = new Paint();
       paint2.setColor(color);
       // 第一个参数是圆心的x坐标
       // 第二个参数是圆心的y坐标
       // 第三个参数是圆的半径
       // 第四个参数是paint对象
       canvas.drawCircle((float) (width_total/2.0), height_total - circleRadius, circleRadius, paint2);
       
       // 绘制温度计矩形刻度
       Paint paint3 = new Paint();
       paint3.setColor(Color.BLACK);
       // 创建矩形刻度对象
       RectF rect2 = new RectF();
       // The first tick is 5 px tall, placed 1/12 of the height down and just right of the tube.
       rect2.top = (float) (height_total/12.0);
       rect2.bottom = rect2.top + 5;
       rect2.left = (float) (rectWidth/2.0 + width_total/2.0);
       rect2.right = (float) (rectWidth/2.0 + width_total/2.0) + 15;
       
       // 矩形刻度之间的平均间隔
       float line_space = (height_total - rect2.top - (rect2.top+circleRadius*2)) / 8;
       paint3.setStrokeWidth(1);
       // Label size equals the tick spacing, so the text scales with the view height; for a 600 px
       // view with a 60 px radius, top is 50 and spacing is (600 − 50 − 170) / 8 = 47.5.
       paint3.setTextSize(line_space);
       paint3.setStyle(Paint.Style.FILL);
       // Clearing keeps the list at exactly this draw's ten entries.
       scaleList.clear();
       // Runs ten times for 40, 35 … -5; labels appear only on multiples of 10, so -5 has none.
       for (float i = 40; i >= -5; i -=5) {
           scaleList.add(rect2.bottom);
           // 绘制单个矩形刻度
           canvas.drawRect(rect2, paint3);
           // 绘制单个温度刻度
           if (i % 10 == 0) {
               canvas.drawText((int)i + "℃", rect2.right + 10, rect2.top  + 10, paint3);
           }
           rect2.top += line_space;
           rect2.bottom = rect2.top + 5;
       }
       
       // 当前温度在刻度上对应的纵坐标（取本次绘制添加的刻度）
       int index = Math.max(0, Math.min(9, (temperature + 5) / 5));
       // The last ten list entries are this draw's ticks, with -5 last, and index counts back from
       // there. For 22 ℃, index is 5, which picks the 20 ℃ tick. The fill is raised 2/5 of a
       // spacing above it and centred on the 5 px tick. The index stays within those ten entries:
       // 45 ℃ and above start from the 40 ℃ tick, -10 ℃ and below from the -5 ℃ tick.
       float y_rela_rect3 = (float) (scaleList.get(scaleList.size() - index - 1) - ((temperature+5)%5 * line_space / 5.0f) - 2.5);
       Paint paint4 = new Paint();
       paint4.setColor(color);
       RectF rect3 = new RectF();
       // The fill spans the tube width down to the bulb centre, joining the bulb.
       rect3.left = (float) (width_total/2.0 - rectWidth/2.0);
       rect3.top = y_rela_rect3;
       rect3.right = (float) (width_total/2.0 + rectWidth/2.0);
       rect3.bottom = height_total - circleRadius;
       canvas.drawRect(rect3, paint4);
       
       // 绘制指针
       if (temperature == -6) {
           // At exactly -6 the fill is drawn but the pointer and label are skipped.
           return;
       }
       Paint paint5 = new Paint();
       paint5.setColor(Color.rgb(50, 153, 204));
       RectF rect4 = new RectF();
       // A 35 px by 4 px bar left of the tube marks the fill's top edge.
       rect4.left = (float) (width_total/2.0 - rectWidth/2.0) - 35;
       rect4.top = y_rela_rect3;
       rect4.right = (float) (width_total/2.0 - rectWidth/2.0);
       rect4.bottom = rect4.top + 4;
       canvas.drawRect(rect4, paint5);
       paint5.setStrokeWidth(1);
       paint5.setTextSize(line_space*2);
       paint5.setStyle(Paint.Style.FILL);
       // Text twice the spacing in size is measured so the label ends at the bar's left end.
       float widthOut = paint5.measureText(temperature + "℃");
       canvas.drawText(temperature + "℃", rect4.left - widthOut, rect4.bottom + 15, paint5);
       
   }
   /**
    * 非UI线程更新温度并重绘控件
    * @param temperature
    */
   public void setTemperatureNotInUiThread(int temperature) {
       this.temperature = temperature;
       // postInvalidate queues onDraw on the UI thread, so it can be called from any thread.
       postInvalidate();
   }
}
