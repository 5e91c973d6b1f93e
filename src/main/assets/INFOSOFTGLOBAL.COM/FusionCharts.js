// Stand-in for the FusionCharts JavaScript loader (a chart renderer that can't be had): it keeps
// the movie, size, data and target it is given and draws nothing.
function FusionCharts(swf, id, width, height, dataformat) {
	this.swf = swf; this.id = id; this.width = width; this.height = height; this.dataformat = dataformat;
}
FusionCharts.prototype.setJSONData = function (data) { this.data = data; };
FusionCharts.prototype.render = function (divId) { this.target = divId; };
