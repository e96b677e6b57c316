uniform mat4 uMVPMatrix;
uniform vec3 vCenter;
uniform float fAngle;
uniform vec3 vStart;
uniform int iType;
uniform float fZoom;

attribute vec3 vPosition;
attribute vec2 textureCoord;
attribute vec3 vOffset;

varying vec2 vTexCoord;

// iType 1 (texture, e.g. a dashed line): the offset turns with the map;
// iType 0 (point, e.g. an icon or a glyph): the offset is added after turning, so it stays upright
void main() {
    vec3 p = vStart + vPosition;
    if (iType == 1) {
        p += vOffset * fZoom;
    }
    vec2 d = p.xy - vCenter.xy;
    float c = cos(fAngle);
    float s = sin(fAngle);
    p.xy = vCenter.xy + vec2(c * d.x - s * d.y, s * d.x + c * d.y);
    if (iType != 1) {
        p += vOffset * fZoom;
    }
    vTexCoord = textureCoord;
    gl_Position = uMVPMatrix * vec4(p, 1.0);
}
